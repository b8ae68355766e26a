// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
// The notification settings that go with a request, one status config per state.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
    private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig();
    /**
     * This stub has no getter for the ring tone flag or the channel fields, and nothing reads
     * them; the library applies the ring tone and channel when it posts the upload notification.
     */
    private boolean ringToneEnabled = true;
    private String notificationChannelId;
    private String notificationChannelName;
    private String notificationChannelGroupId;
    private String notificationChannelGroupName;

    public UploadNotificationConfig setTitleForAllStatuses(String title) {
        progress.title = title;
        completed.title = title;
        error.title = title;
        cancelled.title = title;
        return this;
    }

    public UploadNotificationConfig setClearOnActionForAllStatuses(boolean clearOnAction) {
        progress.clearOnAction = clearOnAction;
        completed.clearOnAction = clearOnAction;
        error.clearOnAction = clearOnAction;
        cancelled.clearOnAction = clearOnAction;
        return this;
    }

    public UploadNotificationConfig setRingToneEnabled(Boolean enabled) {
        ringToneEnabled = enabled;
        return this;
    }

    public UploadNotificationConfig setNotificationChannelId(String channelId) {
        notificationChannelId = channelId;
        return this;
    }

    public UploadNotificationConfig setNotificationChannelName(String channelName) {
        notificationChannelName = channelName;
        return this;
    }

    public UploadNotificationConfig setNotificationChannelGroupId(String groupId) {
        notificationChannelGroupId = groupId;
        return this;
    }

    public UploadNotificationConfig setNotificationChannelGroupName(String groupName) {
        notificationChannelGroupName = groupName;
        return this;
    }

    public UploadNotificationStatusConfig getProgress() {
        return progress;
    }

    public UploadNotificationStatusConfig getCompleted() {
        return completed;
    }

    public UploadNotificationStatusConfig getError() {
        return error;
    }

    public UploadNotificationStatusConfig getCancelled() {
        return cancelled;
    }
}
