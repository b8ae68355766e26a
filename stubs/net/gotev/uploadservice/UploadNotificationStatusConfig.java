// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
// The texts and icon of one state's notification.
package net.gotev.uploadservice;

public class UploadNotificationStatusConfig {
    public String title;
    public String message;
    public int iconResourceID;
    public boolean autoClear;
    public boolean clearOnAction;
}
