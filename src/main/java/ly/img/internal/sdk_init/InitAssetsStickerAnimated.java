/*
 * Registers twelve animated image stickers in the ImageStickerAsset map of the AssetConfig held by
 * the given settings. The single static init method fetches that map once and adds one entry per
 * sticker. Each entry pairs a string id with the drawable resource of the same name and the
 * NO_OPTIONS mode. The class keeps no state of its own; everything goes into the settings model
 * that is passed in.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.assets.sticker.animated.R;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

final class InitAssetsStickerAnimated {

    /**
     * settings must not be null, because its getSettingsModel is called at once. Calling this
     * twice against the same settings calls add again for the same twelve ids.
     */
    static void init(SettingsHolderInterface settings) {

        // The map is looked up once and reused for every add below, so all twelve stickers go into
        // the same ConfigMap.
        ConfigMap<ImageStickerAsset> imageStickerAssets = settings.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class);

        // Each id equals its drawable field name, e.g. "imgly_sticker_animated_camera" with
        // R.drawable.imgly_sticker_animated_camera. The adds run from camera to thumbs_up in this
        // order.
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_camera", R.drawable.imgly_sticker_animated_camera, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_clouds", R.drawable.imgly_sticker_animated_clouds, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_coffee", R.drawable.imgly_sticker_animated_coffee, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_fire", R.drawable.imgly_sticker_animated_fire, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_flower", R.drawable.imgly_sticker_animated_flower, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_gift", R.drawable.imgly_sticker_animated_gift, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_heart", R.drawable.imgly_sticker_animated_heart, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_movie_clap", R.drawable.imgly_sticker_animated_movie_clap, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_rainbow", R.drawable.imgly_sticker_animated_rainbow, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_stars", R.drawable.imgly_sticker_animated_stars, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_sun", R.drawable.imgly_sticker_animated_sun, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
        imageStickerAssets.add(new ImageStickerAsset("imgly_sticker_animated_thumbs_up", R.drawable.imgly_sticker_animated_thumbs_up, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    }
}
