/*
 * Holds the colours and style flags that the image picker screens share, and turns them into
 * button backgrounds and text colours. The constructor takes the base colours and derives a darker
 * gradient end colour from the background. setImagePickerStyling then sets the boolean flags,
 * while getDefault builds a preset with flat buttons and IS_DEFAULT set. updateButtonStyling reads
 * the colours and flags each time it is called, so flags must be set before a button is styled for
 * them to take effect. The toolbar helper also reads several of these fields.
 */
package com.example.ffimagepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import java.io.Serializable;

/**
 * This is a helper class to house all the colours needed for the
 * FFImagePicker UI, so that all screens/UI items are coloured
 * consistently.
 */
class FFImagePickerBrandingInfo implements Serializable {

    /**
     * These package-private style flags are written by setImagePickerStyling or, in getDefault,
     * directly. flatButtons makes updateButtonStyling use a solid fill instead of a gradient.
     */
    boolean flatButtons = false;
    boolean pillButtons = false;
    boolean useThinCheckmark = false;
    boolean replaceDropShadowWithLine = false;
    /**
     * When true, button text is set to all caps and the toolbar title is uppercased. Only
     * getDefault sets it.
     */
    public boolean IS_DEFAULT = false;
    boolean titleCentered = false;
    /**
     * -1 means no custom font, and the toolbar helper then falls back to bold sans-serif.
     */
    int fontResourceId = -1;
    boolean checkmarkBorder = false;
    /**
     * This is the only style flag that starts as true.
     */
    boolean shrinkSelected = true;
    @ColorInt private int primaryBackgroundStartColor;
    /**
     * Always computed from primaryBackgroundStartColor, and used only as the lower stop of the
     * non-flat button gradient.
     */
    @ColorInt private int primaryBackgroundEndColor;
    @ColorInt private int primaryTextColor;
    @ColorInt private int pressedTextColor;
    @ColorInt private int pressedBackgroundColor;

    /**
     * The last parameter, cornerRadius, is accepted but never stored or read. The gradient end colour is always
     * derived from the background colour rather than passed in.
     */
    FFImagePickerBrandingInfo(@ColorInt int lightTextColor,
                              @ColorInt int darkBackgroundColor,
                              @ColorInt int pressedTextColor,
                              @ColorInt int pressedBackgroundColor,
                              float cornerRadius ) {
        primaryTextColor = lightTextColor;
        primaryBackgroundStartColor = darkBackgroundColor;
        primaryBackgroundEndColor =
                getEndGradientColor(primaryBackgroundStartColor);
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public boolean isTitleCentered() {
        return titleCentered;
    }

    public boolean isPillButtons() {
        return pillButtons;
    }

    public boolean isShrinkSelected() {
        return shrinkSelected;
    }

    public boolean isUseThinCheckmark() {
        return useThinCheckmark;
    }

    public int getFontResourceId() {
        return fontResourceId;
    }

    public void setFontResourceId(int fontResourceId) {
        this.fontResourceId = fontResourceId;
    }

    /**
     * get a version of the provided colour that is darker.
     * @param startColor the colour to darken
     * @return a darker version of the startColor
     */
    private @ColorInt int getEndGradientColor(int startColor) {
        // Works in HSL so that only lightness (index 2, range 0 to 1) changes and hue and
        // saturation are kept. For example, lightness 0.5 becomes 0.4, while 0.05 would go
        // negative and is clamped to 0.
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(startColor, hsl);
        hsl[2] = Math.max(hsl[2] - 0.1f, 0);
        return ColorUtils.HSLToColor(hsl);
    }

    int getPrimaryBackgroundColor() {
        return primaryBackgroundStartColor;
    }

    int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public boolean isCheckmarkBorder() {
        return checkmarkBorder;
    }

    public void updateButtonStyling( Button button, Context context ) {

        boolean isPill = isPillButtons();
        boolean isFlat = flatButtons;

        Resources resources = context.getResources();
        float radius;
        if( isPill ) {
            // Half the button height makes each end a semicircle: a 48px tall button gets a 24px
            // radius. getDimension already returns pixels.
            radius = resources.getDimension(R.dimen.image_picker_button_height) / 2f;
        } else {
            // Converts 4dp to pixels, for example 8px at density 2.
            radius = 4f * resources.getDisplayMetrics().density;
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        PaintDrawable pressedBackground =
                new PaintDrawable(pressedBackgroundColor);
        pressedBackground.setCornerRadius(radius);
        // The pressed entry must be added before the empty state set. A StateListDrawable uses the
        // first entry that matches, and an empty set matches every state, so the reverse order
        // would never show the pressed look.
        stateListDrawable.addState( new int[]{ android.R.attr.state_pressed },
                pressedBackground );
        Drawable defaultBackground;
        if( !isFlat ) {
            defaultBackground = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{primaryBackgroundStartColor,
                            primaryBackgroundEndColor});
            ((GradientDrawable)defaultBackground).setCornerRadius(radius);
        } else {
            defaultBackground =
            new PaintDrawable(primaryBackgroundStartColor);
            ((PaintDrawable)defaultBackground).setCornerRadius(radius);
        }
        // The empty state set is the fallback used whenever the button is not pressed.
        stateListDrawable.addState(new int[]{}, defaultBackground);
        // Follows the same first-match rule as the drawable. The pressed spec comes before the
        // empty catch-all spec, and each maps to the colour at the same index.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{ android.R.attr.state_pressed },
                        new int[]{}},
                new int[]{pressedTextColor, primaryTextColor} );
        // This only turns caps on; a non-default branding leaves the button's existing caps
        // setting unchanged.
        if( IS_DEFAULT ) {
            button.setAllCaps( true );
        }
        button.setBackground(stateListDrawable);
        button.setTextColor(colorStateList);
    }

    /**
     * Overwrites all seven style flags at once, including shrinkSelected, which otherwise stays
     * true.
     */
    public void setImagePickerStyling(boolean flatButtons,
                                      boolean pillButtons,
                                      boolean shrinkSelected,
                                      boolean checkmarkBorder,
                                      boolean useThinCheckmark,
                                      boolean replaceDropShadowWithLine,
                                      boolean titleCentered) {

        this.flatButtons = flatButtons;
        this.pillButtons = pillButtons;
        this.shrinkSelected = shrinkSelected;
        this.checkmarkBorder = checkmarkBorder;
        this.useThinCheckmark = useThinCheckmark;
        this.replaceDropShadowWithLine = replaceDropShadowWithLine;
        this.titleCentered = titleCentered;
    }

    /**
     * This will return a Branding info with
     * the default SDK Color values.
     * @return FFImagePickerBrandingInfo with default colours.
     */
    public static FFImagePickerBrandingInfo getDefault() {
        FFImagePickerBrandingInfo info =
        new FFImagePickerBrandingInfo(
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#1B69F9"),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#0D47A1"),
                0f);
        // Set directly after construction because the constructor takes no flags; the corner
        // radius argument passed above is 0.
        info.flatButtons = true;
        info.IS_DEFAULT = true;
        return info;
    }
}
