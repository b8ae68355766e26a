// Stand-in for the photo-editor engine (not served, see README): the SDK's authorization. The licence
// server is not rebuilt: no key is ever valid, so authorization is always refused.
package ly.img.android;

public class IMGLY {
  public static void authorize() {
    if (!PESDK.hasValidLicence()) {
      throw new SecurityException("licence refused: no valid licence was given");
    }
  }
}
