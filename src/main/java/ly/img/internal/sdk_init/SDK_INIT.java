/*
 * Calls the init method of each listed initializer class in a fixed order, passing the same
 * settings object to every one. A static call initializes its class, so the first call here also
 * runs any static block in that class before its init body runs.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public class SDK_INIT {
    /**
     * c is typed Object but is cast to SettingsHolderInterface at every call. Anything else throws
     * ClassCastException at the first cast, before InitUiAll.init runs. A null c passes the casts,
     * but InitAssetsStickerAnimated.init would then throw on getSettingsModel.
     */
    public static void init(Object c) {
        InitUiAll.init((SettingsHolderInterface) c);
        InitUiFilter.init((SettingsHolderInterface) c);
        InitUiTextDesign.init((SettingsHolderInterface) c);
        InitUiFocus.init((SettingsHolderInterface) c);
        InitUiTransform.init((SettingsHolderInterface) c);
        InitAssetsFontBasic.init((SettingsHolderInterface) c);
        InitBackendTextDesign.init((SettingsHolderInterface) c);
        InitAssetsFontsTextDesign.init((SettingsHolderInterface) c);
        InitAssetsFontShared.init((SettingsHolderInterface) c);
        InitUiText.init((SettingsHolderInterface) c);
        InitAssetsFrameBasic.init((SettingsHolderInterface) c);
        InitUiFrame.init((SettingsHolderInterface) c);
        InitUiSticker.init((SettingsHolderInterface) c);
        InitAssetsOverlayBasic.init((SettingsHolderInterface) c);
        InitUiOverlay.init((SettingsHolderInterface) c);
        InitUiAdjustments.init((SettingsHolderInterface) c);
        InitUiVideoTrim.init((SettingsHolderInterface) c);
        InitUiBrush.init((SettingsHolderInterface) c);
        InitUiCore.init((SettingsHolderInterface) c);
        InitAssetsStickerShape.init((SettingsHolderInterface) c);
        InitAssetsStickerAnimated.init((SettingsHolderInterface) c);
        InitAssetsFilterBasic.init((SettingsHolderInterface) c);
        InitBackendSmartSticker.init((SettingsHolderInterface) c);
        InitAssetsStickerEmoticons.init((SettingsHolderInterface) c);
        InitUiSpriteDuration.init((SettingsHolderInterface) c);
        InitAssetsFontSmartSticker.init((SettingsHolderInterface) c);
        InitBackendFrame.init((SettingsHolderInterface) c);
        InitBackendOverlay.init((SettingsHolderInterface) c);
    }
}
