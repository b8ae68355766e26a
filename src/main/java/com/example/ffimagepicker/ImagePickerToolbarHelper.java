/*
 * Configures an activity's custom toolbar from branding settings. It installs the toolbar as the
 * support action bar, wires the left button to the activity's back handling, pads that button and
 * styles the title text. Branding fields decide capitalisation, font and centring, and whether a
 * visible border view replaces the toolbar elevation. The toolbar must contain the left button and
 * title views with the given ids. The activity layout must contain the border view when that
 * option is on, since each found view is used directly.
 */
package com.example.ffimagepicker;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

/**
 * A class to quickly set up the image picker toolbar.
 */
class ImagePickerToolbarHelper {
    public static void setupCustomToolbar(
            @NonNull final AppCompatActivity activity,
            Toolbar customToolbar,
            FFImagePickerBrandingInfo brandingInfo,
            String titleText,
            boolean overflow) {

        // Use the default branding info if there is none provided.
        if( brandingInfo == null ) {
            brandingInfo = FFImagePickerBrandingInfo.getDefault();
        }

        // This must run before getSupportActionBar below, so that the action bar it returns
        // belongs to this toolbar.
        activity.setSupportActionBar(customToolbar);


        Button backButton = customToolbar.
                findViewById(R.id.fujifilm_sdk_toolbar_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        int buttonHeight =
        (int)activity.getResources()
        .getDimension(R.dimen.image_picker_button_height);
        int iconWidth =
        (int)activity.getResources()
        .getDimension(R.dimen.toolbar_left_icon_width);
        int padding;
        // Adds half the smaller of button height and icon width to every side. For example, a
        // height of 48px and a width of 24px give 12px extra on each side. Equal values take the
        // else branch with the same result.
        if( buttonHeight > iconWidth ) {
            padding = iconWidth / 2;
        } else {
            padding = buttonHeight / 2;
        }
        backButton.setPadding(
                backButton.getPaddingLeft() + padding,
                backButton.getPaddingTop() + padding,
                backButton.getPaddingRight() + padding,
                backButton.getPaddingBottom() + padding
        );
        TextView textView =
        customToolbar.findViewById(R.id.fujifilm_sdk_toolbar_text_view);
        // Null becomes empty so that the uppercase call below cannot fail.
        if( titleText == null ) titleText = "";

        // Set the title, Must set all Caps if it is the default toolbar.
        if( brandingInfo.IS_DEFAULT ) {
            // toUpperCase without an argument uses the device's default locale.
            textView.setText(titleText.toUpperCase());
        } else {
            textView.setText(titleText);
        }

        if( brandingInfo.getFontResourceId() != -1 ) {
            // There is a font provided, so use it
            Typeface font = ResourcesCompat.getFont(activity,
                    brandingInfo.getFontResourceId());
            textView.setTypeface(font);
            // The size is forced to 12sp only with a custom font; the fallback branch keeps the
            // view's existing size.
            textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
        } else {
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }

        if( brandingInfo.isTitleCentered() ) {
            textView.setGravity(Gravity.CENTER);
            // Left padding equal to the overflow icon width moves the centre of the text area
            // right by half that width. Without an overflow menu the padding is reset to zero.
            if( overflow ) {
                int width = (int) activity.getResources()
                        .getDimension(R.dimen.overflow_menu_icon_width);
                textView.setPadding(width,0,0,0);
            } else {
                textView.setPadding(0,0,0,0);
            }
        }

        if( brandingInfo.replaceDropShadowWithLine ) {
            // Elevation 0 removes the shadow. The border view is looked up in the whole activity,
            // not in the toolbar.
            customToolbar.setElevation( 0f );
            View border =
            activity.findViewById(R.id.ffimagepicker_toolbar_border);
            border.setVisibility( View.VISIBLE );
        }

        // Get rid of the existing up arrow.
        ActionBar supportActionBar = activity.getSupportActionBar();
        // setDisplayOptions replaces every display flag, so any flag not listed here is cleared.
        if( supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO |
                    ActionBar.DISPLAY_SHOW_HOME |
                    ActionBar.DISPLAY_SHOW_TITLE);
        }
    }
}
