/*
 * Adds the composition panel and the composition trim panel to UiState with their titles. This
 * happens in a static initializer that runs once, when the class is first initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.video_composition.R;

final class InitUiVideoComposition {

    /**
     * Ignores settings, but invoking it initializes the class if that has not happened yet, which
     * runs the registrations.
     */
    static void init(SettingsHolderInterface settings) {
    }

    // Registers the composition tool panels and their titles when the class is loaded.
    static {
        {
            UiState.addPanel(new PanelData("imgly_tool_composition", VideoCompositionToolPanel.class));

            int title = R.string.vesdk_video_composition_title_name;
            UiState.addTitle(new TitleData("imgly_tool_composition", title));
        }

        {
            UiState.addPanel(new PanelData("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class));

            // Both panels use the same title resource, so the trim panel gets the composition
            // title.
            int title = R.string.vesdk_video_composition_title_name;
            UiState.addTitle(new TitleData("imgly_tool_composition_trim", title));
        }
    }
}
