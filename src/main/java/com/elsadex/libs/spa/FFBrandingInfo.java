/*
 * Holds four button colors, a set of style flags and a font resource id for a branded look.
 * getJSONObject turns only the colors and the font id into a nested Gson JsonObject, with colors
 * written as six-digit hex strings. getDefault builds a preset with white text on blue, flat
 * buttons and the default marker set.
 */
package com.elsadex.libs.spa;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;

public class FFBrandingInfo implements Serializable {

    /**
     * Starts at -1 and no code in this class reassigns it, so getJSONObject writes -1 as the
     * fontFamily value.
     */
    private int fontResourceId = -1;
    @ColorInt int primaryBackgroundColor;
    @ColorInt int primaryTextColor;
    @ColorInt int pressedBackgroundColor;
    @ColorInt int pressedTextColor;

    boolean flatButtons = false;
    boolean pillButtons = false;
    boolean checkmarkBorder = false;
    boolean shrinkSelected = true;
    boolean useThinCheckmark = false;
    /**
     * Set to true only by getDefault; instances built through the public constructor keep false.
     */
    public boolean IS_DEFAULT = false;
    boolean replaceDropShadowWithLine = false;
    boolean titleCentered = false;


    public FFBrandingInfo(@ColorInt int primaryTextColor, @ColorInt int primaryBackgroundColor, @ColorInt int pressedTextColor, @ColorInt int pressedBackgroundColor) {
        this.primaryTextColor = primaryTextColor;
        this.primaryBackgroundColor = primaryBackgroundColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public boolean isReplaceDropShadowWithLine() {
        return replaceDropShadowWithLine;
    }

    public boolean isTitleCentered() {
        return titleCentered;
    }

    private String colorToHexString(@ColorInt int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0x801B69F9 becomes "#1B69F9". %06X pads
        // with leading zeros, so opaque blue 0xFF0000FF becomes "#0000FF".
        return(String.format("#%06X", 0xFFFFFF & color));
    }

    public int getPrimaryBackgroundColor() {
        return primaryBackgroundColor;
    }

    public int getFontResourceId() {
        return fontResourceId;
    }

    /**
     * Produces
     * {"fontFamily":{"fontFamily":id},"buttonStyles":{"normalState":{...},"pressedState":{...}}},
     * where each state holds textColor and backgroundColor hex strings; none of the boolean style
     * flags are written.
     */
    JsonObject getJSONObject() {
        JsonObject properties = new JsonObject();
        JsonObject pressedState = new JsonObject();
        pressedState.add("textColor", new JsonPrimitive(colorToHexString(this.pressedTextColor)));
        pressedState.add("backgroundColor", new JsonPrimitive(colorToHexString(this.pressedBackgroundColor)));

        JsonObject normalState = new JsonObject();
        normalState.add("textColor", new JsonPrimitive(colorToHexString(this.primaryTextColor)));
        normalState.add("backgroundColor", new JsonPrimitive(colorToHexString(this.primaryBackgroundColor)));

        JsonObject buttonProperties = new JsonObject();
        buttonProperties.add("normalState", normalState);
        buttonProperties.add("pressedState", pressedState);

        JsonObject fontFamily = new JsonObject();
        fontFamily.add("fontFamily", new JsonPrimitive(fontResourceId));

        properties.add("fontFamily", fontFamily);

        properties.add("buttonStyles", buttonProperties);
        return properties;

    }

    /**
     * Retrieves the default Branding
     * @return default branding
     */
    public static FFBrandingInfo getDefault() {
        // Arguments follow the constructor order of text, background, pressed text and pressed
        // background, so the result is white on blue, turning darker blue when pressed.
        FFBrandingInfo b = new FFBrandingInfo(Color.parseColor("#FFFFFF"), Color.parseColor("#1B69F9"), Color.parseColor("#FFFFFF"), Color.parseColor("#0D47A1"));
        b.flatButtons = true;
        b.IS_DEFAULT = true;
        return b;
    }
}
