// Stand-in for the photo-editor engine (not served, see README): takes the licence data. It accepts no
// key: the licence stays invalid whatever is given.
package ly.img.android;

import android.util.Log;

public class PESDK {
  public static void initSDKWithLicenseData(String licenseData) {
    Log.e("PESDK", "licence refused");
  }

  static boolean hasValidLicence() {
    return false;
  }
}
