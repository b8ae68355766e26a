package com.elsadex.libs.spa;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The toolbar manager handles all of the logic for updating the toolbar.  It receives
 * commands in JSON format to update various toolbar properties like bar color, button
 * colors and button text.
 */
class ToolbarManager {

  static {
    // Handle vector-based drawables programatically
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  static interface ToolbarManagerEventHandler {
    void onToolbarBackPressed();
    void onToolbarExitPressed();
    void evaluateToolbarActionJs(String javascipt);
  }

  // Useful references to the toolbar's components
  private Toolbar toolbar;
  private TextView titleView;
  private AppCompatImageButton backButton;
  private AppCompatButton leftButton;
  private AppCompatButton rightButton;
  private View leftContainer;

  // The default colors from the initial toolbar state
  @ColorInt private int defaultToolbarBackgroundColor;
  @ColorInt private int defaultButtonColor;
  @ColorInt private int defaultTitleColor;

  // Padding for positioning the title text: short padding when only the back button
  // shows, long padding to accomodate large left button text
  private int leftPaddingShort = 0;
  private int leftPaddingLong = 0;

  // The color animators of the latest update, cancelled when another update starts
  private final List<ValueAnimator> colorAnimators = new ArrayList<>();

  // JSON classes for parsing toolbar update commands
  private class ToolbarConfig {
    @SerializedName("buttons") @Expose private ToolbarButtonsConfig buttons;
    @SerializedName("colors")  @Expose private ToolbarColorConfig colors;
  }
  private class ToolbarButtonsConfig {
    @SerializedName("left")  @Expose private ToolbarButtonConfig left;
    @SerializedName("right") @Expose private ToolbarButtonConfig right;
  }
  private class ToolbarButtonConfig {
    @SerializedName("visible")    @Expose private boolean visible;
    @SerializedName("text")       @Expose private String text;
    @SerializedName("javascript") @Expose private String javascript;
  }
  private class ToolbarColorConfig {
    @SerializedName("barColor")           @Expose private String barColor;
    @SerializedName("leftButtonColor")    @Expose private String leftButtonColor;
    @SerializedName("rightButtonColor")   @Expose private String rightButtonColor;
    @SerializedName("titleColor")         @Expose private String titleColor;
    @SerializedName("animationDuration")  @Expose private double animationDuration;
  }

  // Event handlers
  private ToolbarManagerEventHandler eventHandler;

  ToolbarManager(Toolbar toolbar, ToolbarManagerEventHandler eventHandler) {
    // Store the toolbar for updating later
    this.toolbar = toolbar;

    // Store the event handler for notifying back to the activity
    this.eventHandler = eventHandler;

    // Populate the button widgets from the layout
    this.backButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_back_button);
    this.leftButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_left_button);
    this.leftContainer = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_left_container);
    this.rightButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_right_button);

    // Find the title and make it bold
    this.titleView = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_text_view);
    this.titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

    // Update our default colors now that the view hierarchy has been initialized
    this.defaultToolbarBackgroundColor = ((ColorDrawable) this.toolbar.getBackground()).getColor();
    // The left button's starting text color is the single default for both buttons and the back
    // icon tint.
    this.defaultButtonColor = this.leftButton.getCurrentTextColor();
    this.defaultTitleColor = this.titleView.getCurrentTextColor();
  }

  ToolbarManager(Toolbar toolbar, ToolbarManagerEventHandler eventHandler, Typeface boldTypeFace) {
    // Store the toolbar for updating later
    this.toolbar = toolbar;

    // Store the event handler for notifying back to the activity
    this.eventHandler = eventHandler;

    // Populate the button widgets from the layout
    this.backButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_back_button);
    this.leftButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_left_button);
    this.leftContainer = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_left_container);
    this.rightButton = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_right_button);

    // Find the title and apply the given typeface
    this.titleView = toolbar.findViewById(R.id.fujifilm_sdk_toolbar_text_view);
    this.titleView.setTypeface(boldTypeFace);
    // Fixes the title at 12sp with this constructor. The other constructor keeps the layout's
    // size.
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

    // Update our default colors now that the view hierarchy has been initialized
    this.defaultToolbarBackgroundColor = ((ColorDrawable) this.toolbar.getBackground()).getColor();
    this.defaultButtonColor = this.leftButton.getCurrentTextColor();
    this.defaultTitleColor = this.titleView.getCurrentTextColor();
  }

  /**
   * Must be called once before updates. It sets the title padding values, wires the back button,
   * and shows the default back and exit buttons. Colors are not reset here.
   */
  void setup(final AppCompatActivity parentActivity, boolean compactTitle) {
    parentActivity.setSupportActionBar(this.toolbar);

    // Remove the default android label from the view
    this.titleView.setText("");
    // A compact title is centered with no padding and leaves both padding values at 0, so later
    // resets and updates do not shift it.
    if (compactTitle){
      this.titleView.setGravity(Gravity.CENTER);
      this.titleView.setPadding(0,0, 0, 0);
    } else {
      // Need to know size of back button in pixels to set padding for the title
      this.leftPaddingShort = (int) parentActivity.getResources().getDimension(R.dimen.toolbar_left_icon_width);

      // Determine left title padding when using large text on left
      this.leftPaddingLong = (int) parentActivity.getResources().getDimension(R.dimen.toolbar_left_text_width);
    }

    // Hook the back button to the parent's back pressed delegate
    this.backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        eventHandler.onToolbarBackPressed();
      }
    });

    // Enlarge the clickable area of the back button
    backButton.setPadding(backButton.getPaddingLeft(), backButton.getPaddingTop(), backButton.getPaddingRight() + 50, backButton.getPaddingBottom());
    // Assumes the back button's parent is a View. The delegate is set on that parent, and a View
    // holds only one TouchDelegate, so any delegate already there is replaced.
    final View parent = (View) this.backButton.getParent();
    parent.post( new Runnable() {
      public void run() {
        // Post in the parent's message queue to make sure the parent lays out its children before we call getHitRect(T)
        final Rect r = new Rect();
        backButton.getHitRect(r);
        // The hit rect is widened by 100 px up, left and down and 50 px right, in raw pixels that
        // are not scaled by density. For example, a 48x48 rect at (0,0) becomes (-100,-100) to
        // (98,148).
        r.top -= 100;
        r.left -= 100;
        r.bottom += 100;
        r.right += 50;
        parent.setTouchDelegate( new TouchDelegate( r , backButton));
      }
    });

    // Reset all the buttons back to their initial state
    this.resetButtons(true, false, 0.0);
  }

  void setTitleText(CharSequence title) {
    this.titleView.setText(title);
  }

  CharSequence getTitleText() {
    return this.titleView.getText();
  }

  void hideNavigationButtons() {
    this.hideLeftButton();
    this.hideRightButton();
  }

  void showNavigationButtons() {
    this.showLeftButton();
    this.showRightButton();
  }

  void hideLeftButton() {
    this.leftContainer.setVisibility(View.GONE);
  }

  void hideRightButton() {
    this.rightButton.setVisibility(View.GONE);
  }

  void showLeftButton() {
    this.leftContainer.setVisibility(View.VISIBLE);
  }

  void showRightButton() {
    this.rightButton.setVisibility(View.VISIBLE);
  }

  /**
   * animationDuration is in seconds and is used only when resetColors is true.
   * restoreDefaultButtons also makes both containers visible again.
   */
  void resetButtons(boolean restoreDefaultButtons, boolean resetColors, double animationDuration) {
    if (restoreDefaultButtons) {
      // Bring them back if they were removed
      this.showNavigationButtons();

      // Hide the left button and show the back button in its place
      this.leftButton.setVisibility(View.GONE);
      this.backButton.setVisibility(View.VISIBLE);

      // Change the right button into the exit icon
      this.rightButton.setVisibility(View.GONE);
      this.rightButton.setText(null);
      this.rightButton.setVisibility(View.VISIBLE);
      this.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x_icon, 0, 0, 0);
      this.rightButton.setOnClickListener(this.exitListener);

      // Reset padding for the title text
      this.titleView.setPadding(leftPaddingShort, 0, 0, 0);
    }

    if (resetColors) {
      this.animateColors(
          this.defaultToolbarBackgroundColor,
          this.defaultButtonColor,
          this.defaultButtonColor,
          this.defaultTitleColor,
          (int) (animationDuration * 1000.0)
      );
    }
  }

  /**
   * Parse failures and null results, such as an empty or "null" string, are logged and change
   * nothing. Anything that parses is applied in two steps: buttons first, then colors.
   */
  void updateFromJson(String json) {
    ToolbarConfig config = null;

    // Try to parse styles and bail gracefully if invalid
    try {
      config = new Gson().fromJson(json, ToolbarConfig.class);
    } catch (Exception ex) {
      Log.e("ToolbarManager", "Failed to parse toolbar styles", ex);
      return;
    }
    if (config == null) {
      Log.w("ToolbarManager", "Received invalid JSON for toolbar styles");
      return;
    }

    // Now that we have valid styles, we can apply them to our toolbar
    this.updateButtons(config.buttons);
    try {
      this.animateColors(config.colors);
    } catch (IllegalArgumentException | NullPointerException ex) {
      Log.e("ToolbarManager", "Failed to parse toolbar colors", ex);
    }
  }

  boolean isCustomLeftButton() {
    // True only while a JSON update has replaced the back button with custom left text.
    return this.leftButton.getVisibility() == View.VISIBLE;
  }

  void pressLeftButton() {
    this.leftButton.performClick();
  }

  private void updateButtons(final ToolbarButtonsConfig buttonsConfig) {
    // Every update starts from the default back and exit layout. A side that is missing from the
    // JSON therefore goes back to its default and keeps nothing from the previous update.
    this.resetButtons(true, false, 0.0);

    if (buttonsConfig == null) {
      return;
    }

    if (buttonsConfig.left != null) {
      if (buttonsConfig.left.visible) {
        backButton.setVisibility(View.GONE); // hide the back button on the left

        // Show the left button with its text
        leftButton.setVisibility(View.VISIBLE);
        // visible defaults to false when the key is absent, so a "left" object without "visible":
        // true hides the whole left container, including the back button.
        leftButton.setText(buttonsConfig.left.text);
        leftButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // buttonsConfig is captured in the listener, so the JavaScript sent is whatever this
            // config held when it was parsed. A later update replaces the listener rather than
            // changing it.
            eventHandler.evaluateToolbarActionJs(buttonsConfig.left.javascript);
          }
        });

        // Move the title over to the right to make space for large text
        titleView.setPadding(leftPaddingLong, 0, 0,0);
      } else {
        this.hideLeftButton();
      }
    }

    if (buttonsConfig.right != null) {
      if (buttonsConfig.right.visible) {
        // Remove the exit icon
        this.rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Change the text based on the parameters
        this.rightButton.setText(buttonsConfig.right.text);
        this.rightButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            eventHandler.evaluateToolbarActionJs(buttonsConfig.right.javascript);
          }
        });
      } else {
        this.hideRightButton();
      }
    }
  }

  // Delegates exit events back to the activity class
  private View.OnClickListener exitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      eventHandler.onToolbarExitPressed();
    }
  };

  // Animates between the current color scheme and the given color scheme
  private void animateColors(final ToolbarColorConfig colorConfig) {
    // Bail if nothing was set in the color config
    if (colorConfig == null) {
      return;
    }

    // Color.parseColor throws IllegalArgumentException on an unknown string and
    // NullPointerException on a missing one; updateFromJson then leaves the colors as they are.
    int barColor = this.isDefaultColor(colorConfig.barColor) ? this.defaultToolbarBackgroundColor : Color.parseColor(colorConfig.barColor);
    int leftButtonColor = this.isDefaultColor(colorConfig.leftButtonColor) ? this.defaultButtonColor : Color.parseColor(colorConfig.leftButtonColor);
    int rightButtonColor = this.isDefaultColor(colorConfig.rightButtonColor) ? this.defaultButtonColor : Color.parseColor(colorConfig.rightButtonColor);
    int titleColor = this.isDefaultColor(colorConfig.titleColor) ? this.defaultTitleColor : Color.parseColor(colorConfig.titleColor);

    // The JSON duration is in seconds and becomes milliseconds, truncated toward zero, e.g. 0.25
    // gives 250. A missing field stays 0.0 and gives an instant change.
    int duration = (int) (colorConfig.animationDuration * 1000.0);

    this.animateColors(barColor, leftButtonColor, rightButtonColor, titleColor, duration);
  }

  // Checks if a color was literally given the string "DEFAULT", which resets it to our default
  private boolean isDefaultColor(String color) {
    // The comparison ignores case, so "default" and "Default" also restore the default color. A
    // null color is never treated as default.
    return (color != null) && (color.equalsIgnoreCase("DEFAULT"));
  }

  /**
   * Each call cancels the animators of the previous one, so the latest update's colors win.
   */
  private void animateColors(@ColorInt int barColor, @ColorInt int leftButtonColor, @ColorInt int rightButtonColor, @ColorInt int titleColor, long duration) {
    for (ValueAnimator animator : colorAnimators) {
      animator.cancel();
    }
    colorAnimators.clear();
    // Animate the background color
    int backgroundColorStart = ((ColorDrawable) this.toolbar.getBackground()).getColor();
    ValueAnimator backgroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColorStart, barColor);
    backgroundAnimator.setDuration(duration);
    backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
      }
    });

    // Animate the left button text color
    int leftButtonColorStart = this.leftButton.getCurrentTextColor();
    ValueAnimator leftButtonAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), leftButtonColorStart, leftButtonColor);
    leftButtonAnimator.setDuration(duration);
    leftButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        int animatedValue = (Integer) animator.getAnimatedValue();
        leftButton.setTextColor(animatedValue);
        // The back button has no text, so the left button color is pushed onto it as a color
        // filter. This keeps the back icon and any custom left text the same color.
        backButton.setColorFilter(animatedValue);
      }
    });

    // Animate the right button
    int rightButtonColorStart = this.rightButton.getCurrentTextColor();
    ValueAnimator rightButtonAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), rightButtonColorStart, rightButtonColor);
    rightButtonAnimator.setDuration(duration);
    rightButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        int animatedValue = (Integer) animator.getAnimatedValue();
        rightButton.setTextColor(animatedValue);
      }
    });

    // Animate the title color
    int titleColorStart = this.titleView.getCurrentTextColor();
    ValueAnimator titleAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), titleColorStart, titleColor);
    titleAnimator.setDuration(duration);
    titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        titleView.setTextColor((Integer) animator.getAnimatedValue());
      }
    });

    // Kick off all the animations
    Collections.addAll(colorAnimators, backgroundAnimator, leftButtonAnimator, rightButtonAnimator, titleAnimator);
    backgroundAnimator.start();
    leftButtonAnimator.start();
    rightButtonAnimator.start();
    titleAnimator.start();
  }
}
