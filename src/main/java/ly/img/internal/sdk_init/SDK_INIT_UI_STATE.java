/*
 * Initializes each listed class without calling any of its methods, so their static blocks run
 * even when no settings object is at hand. The list and its order are the same as in
 * SDK_INIT.init.
 */
package ly.img.internal.sdk_init;

public class SDK_INIT_UI_STATE {
    public static void init() {
        forceInit(InitUiAll.class);
        forceInit(InitUiFilter.class);
        forceInit(InitUiTextDesign.class);
        forceInit(InitUiFocus.class);
        forceInit(InitUiTransform.class);
        forceInit(InitAssetsFontBasic.class);
        forceInit(InitBackendTextDesign.class);
        forceInit(InitAssetsFontsTextDesign.class);
        forceInit(InitAssetsFontShared.class);
        forceInit(InitUiText.class);
        forceInit(InitAssetsFrameBasic.class);
        forceInit(InitUiFrame.class);
        forceInit(InitUiSticker.class);
        forceInit(InitAssetsOverlayBasic.class);
        forceInit(InitUiOverlay.class);
        forceInit(InitUiAdjustments.class);
        forceInit(InitUiVideoTrim.class);
        forceInit(InitUiBrush.class);
        forceInit(InitUiCore.class);
        forceInit(InitAssetsStickerShape.class);
        forceInit(InitAssetsStickerAnimated.class);
        forceInit(InitAssetsFilterBasic.class);
        forceInit(InitBackendSmartSticker.class);
        forceInit(InitAssetsStickerEmoticons.class);
        forceInit(InitUiSpriteDuration.class);
        forceInit(InitAssetsFontSmartSticker.class);
        forceInit(InitBackendFrame.class);
        forceInit(InitBackendOverlay.class);
    }

    // Loads and initializes the class so that its static block runs.
    private static <T> void forceInit(Class<T> aClass) {
        try {
            // A class literal alone does not initialize a class, but forName with true does, and
            // only once per class, so repeat calls run nothing twice. A class that is not found is
            // ignored, and the rest of the list still runs.
            Class.forName(aClass.getName(), true, aClass.getClassLoader());
        } catch (ClassNotFoundException e) {
        }
    }
}
