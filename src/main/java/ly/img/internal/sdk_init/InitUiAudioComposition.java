/*
 * Adds the audio overlay options panel and the audio gallery panel to UiState, each with a title.
 * This happens in a static initializer, which runs once when the class is initialized; init
 * ignores its settings.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.audio_composition.R;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

final class InitUiAudioComposition {

    /**
     * Although empty, the first call to this method initializes the class and so runs the static
     * block below.
     */
    static void init(SettingsHolderInterface settings) {

    }

    // Registers the audio tool panels and their titles when the class is loaded.
    static {
        {
            UiState.addPanel(new PanelData("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class));

            int title = R.string.vesdk_audio_composition_title_name;
            UiState.addTitle(new TitleData("imgly_tool_audio_overlay_options", title));
        }

        {
            UiState.addPanel(new PanelData("imgly_tool_audio_gallery", AudioGalleryToolPanel.class));

            int title = R.string.vesdk_audio_composition_title_name;
            UiState.addTitle(new TitleData("imgly_tool_audio_gallery", title));
        }
    }
}
