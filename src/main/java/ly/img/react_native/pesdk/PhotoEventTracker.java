/*
 * Records in static flags whether each kind of edit currently uses a value other than the ids it
 * treats as defaults. The editor calls its handlers through the generated accessor, either right
 * after an event or through initCall. Each handler overwrites only its own flag from the settings
 * it receives. Since the flags are static, every instance shares them and they keep their last
 * value after the editor closes.
 */
package ly.img.react_native.pesdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ly.img.android.pesdk.annotations.OnEvent;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.EventTracker;

public class PhotoEventTracker extends EventTracker {

  /**
   * Tag for the debug log in the color handler.
   */
  private static final String TAG = "PhotoEvenTracker";

  /**
   * Each flag is true while its category uses a non-default option.
   */
  public static boolean plusFilterUsed = false;
  public static boolean plusStickerUsed = false;
  public static boolean plusTextUsed = false;
  public static boolean plusTextDesignUsed = false;
  public static boolean plusFocusUsed = false;
  public static boolean plusAdjustColorUsed = false;
  public static boolean plusFrameUsed = false;
  public static boolean plusOverlayUsed = false;

  /**
   * Restores the tracker from a Parcel; EventTracker reads the parcel contents.
   */
  public PhotoEventTracker(Parcel in) {
    super(in);
  }

  /**
   * Lets the platform rebuild the tracker from a Parcel through the constructor above.
   */
  public static final Parcelable.Creator<PhotoEventTracker> CREATOR = new Parcelable.Creator<PhotoEventTracker>() {
    @Override
    public PhotoEventTracker createFromParcel(Parcel in) {
      return new PhotoEventTracker(in);
    }

    @Override
    public PhotoEventTracker[] newArray(int size) {
      return new PhotoEventTracker[size];
    }
  };

  public PhotoEventTracker() {

  }

  @OnEvent({"FilterSettings.FILTER"})
  public void onFilterValueChanged(FilterSettings filterSettings) {
    // False for "imgly_filter_none" and for any id containing "imgly_duotone"; any other filter id
    // sets it true.
    plusFilterUsed = !filterSettings.getFilter().getId().equals("imgly_filter_none") && !filterSettings.getFilter().getId().contains("imgly_duotone");
  }

  @OnEvent({"FocusSettings.MODE"})
  public void onFocusValueChanged(FocusSettings settings) {
    // The mode name is lowercased first, so a mode named NO_FOCUS or RADIAL counts as unused and
    // any other mode sets the flag.
    plusFocusUsed = !settings.getFocusMode().name().toLowerCase().equals("no_focus") && !settings.getFocusMode().name().toLowerCase().equals("radial");
  }

  /**
   * doInitCall = false matches the accessor, whose initCall never replays these two keys.
   * instanceof is false for null, so with no layer selected none of the flags changes.
   */
  @OnEvent(value = {"LayerListSettings.SELECTED_LAYER", "LayerListSettings.REMOVE_LAYER"}, doInitCall = false)
  public void onLayerValueChanged(LayerListSettings layerListSettings) {
    if (layerListSettings.getSelected() instanceof ImageStickerLayerSettings) {
      if (((ImageStickerLayerSettings) layerListSettings.getSelected()) != null) {
        // True when the selected sticker's id is missing from
        // RNPhotoEditorSDKModule.stickerConfig.
        plusStickerUsed = !RNPhotoEditorSDKModule.stickerConfig.toArrayList().contains(((ImageStickerLayerSettings) layerListSettings.getSelected()).getStickerConfig().getId());
      } else {
        plusStickerUsed = false;
      }
    } else if (layerListSettings.getSelected() instanceof TextLayerSettings) {
      if (((TextLayerSettings) layerListSettings.getSelected()) != null) {
        // True unless the text layer's font id is "imgly_font_open_sans_bold".
        plusTextUsed = !((TextLayerSettings) layerListSettings.getSelected()).getStickerConfig().getFont().getId().equals("imgly_font_open_sans_bold");
      } else {
        plusTextUsed = false;
      }
    } else if (layerListSettings.getSelected() instanceof TextDesignLayerSettings) {
      if (((TextDesignLayerSettings) layerListSettings.getSelected()) != null) {
        // True unless the text design id is "imgly_text_design_blocks".
        plusTextDesignUsed = !((TextDesignLayerSettings) layerListSettings.getSelected()).getStickerConfig().getId().equals("imgly_text_design_blocks");
      } else {
        plusTextDesignUsed = false;
      }
    }
  }

  @OnEvent({"ImageStickerLayerSettings.CONFIG"})
  public void onStickerValueChanged(LayerListSettings layerListSettings) {
    // With nothing selected the flag keeps its previous value.
    if (((ImageStickerLayerSettings) layerListSettings.getSelected()) != null) {
      plusStickerUsed = !RNPhotoEditorSDKModule.stickerConfig.toArrayList().contains(((ImageStickerLayerSettings) layerListSettings.getSelected()).getStickerConfig().getId());
    }
  }

  @OnEvent({"TextLayerSettings.CONFIG"})
  public void onTextLayerValueChanged(LayerListSettings layerListSettings) {
    if (layerListSettings.getSelected() != null) {
      plusTextUsed = !((TextLayerSettings) layerListSettings.getSelected()).getStickerConfig().getFont().getId().equals("imgly_font_open_sans_bold");
    }
  }

  @OnEvent({"TextDesignLayerSettings.CONFIG"})
  public void onTextDesignLayerValueChanged(LayerListSettings layerListSettings) {
    if (layerListSettings.getSelected() != null) {
      plusTextDesignUsed = !((TextDesignLayerSettings) layerListSettings.getSelected()).getStickerConfig().getId().equals("imgly_text_design_blocks");
    }
  }

  @OnEvent({"FrameSettings.FRAME_CONFIG"})
  public void onFrameValueChanged(FrameSettings frameSettings) {
    // "imgly_frame_dia" and "imgly_frame_none" both count as unused; any other frame sets the
    // flag.
    plusFrameUsed = !frameSettings.getFrameConfig().getId().equals("imgly_frame_dia") && !frameSettings.getFrameConfig().getId().equals("imgly_frame_none");
  }

  @OnEvent({"OverlaySettings.BACKDROP"})
  public void onOverlayValueChanged(OverlaySettings overlaySettings) {
    // "imgly_overlay_golden" and "imgly_overlay_none" both count as unused.
    plusOverlayUsed = !overlaySettings.getOverlayAsset().getId().equals("imgly_overlay_golden") && !overlaySettings.getOverlayAsset().getId().equals("imgly_overlay_none");
  }

  /**
   * triggerDelay = 500 matches the accessor's setTimeOut(500) for these ten keys.
   */
  @OnEvent(
          value = {
                  "ColorAdjustmentSettings.SATURATION",
                  "ColorAdjustmentSettings.CLARITY",
                  "ColorAdjustmentSettings.SHADOW",
                  "ColorAdjustmentSettings.HIGHLIGHT",
                  "ColorAdjustmentSettings.EXPOSURE",
                  "ColorAdjustmentSettings.GAMMA",
                  "ColorAdjustmentSettings.BLACKS",
                  "ColorAdjustmentSettings.WHITES",
                  "ColorAdjustmentSettings.TEMPERATURE",
                  "ColorAdjustmentSettings.SHARPNESS"
          },
          triggerDelay = 500
  )
  public void onColorAdjustmentValueChanged(ColorAdjustmentSettings colorAdjustmentSettings) {
    // The log shows only saturation, even though the flag depends on all ten values.
    Log.d(TAG, "onColorAdjustmentValueChanged: " + colorAdjustmentSettings.getSaturation());
    // Every adjustment listed above counts; gamma is neutral at 1, the others at 0.
    plusAdjustColorUsed = colorAdjustmentSettings.getSaturation() != 0.0
            || colorAdjustmentSettings.getClarity() != 0.0
            || colorAdjustmentSettings.getShadow() != 0.0
            || colorAdjustmentSettings.getHighlight() != 0.0
            || colorAdjustmentSettings.getExposure() != 0.0
            || colorAdjustmentSettings.getGamma() != 1.0
            || colorAdjustmentSettings.getBlacks() != 0.0
            || colorAdjustmentSettings.getWhites() != 0.0
            || colorAdjustmentSettings.getTemperature() != 0.0
            || colorAdjustmentSettings.getSharpness() != 0.0;
  }
}
