// Stand-in for the Matisse fork that the app was built with (not served): a plain picker screen over
// the device's media library.
// The picker's settings, which the picker screen reads when it starts.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCameraSelected;
import com.zhihu.matisse.listener.SelectionDelegate;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    /** The settings of the picker that was started last. */
    public static SelectionCreator current;

    private final Matisse matisse;
    public final Set<MimeType> mimeTypes;
    public final boolean mediaTypeExclusive;
    public boolean countable;
    public boolean showSingleMediaType;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable = 1;
    public int maxImageSelectable = -1;
    public int maxVideoSelectable = -1;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale = 0.5f;
    /**
     * Stays null unless set, and the picker screen here then loads no thumbnails at all. Matisse's
     * spec defaults to a Glide engine.
     */
    public ImageEngine imageEngine;
    public boolean enablePreview;
    public boolean showUseOrigin;
    public int maxVideoLength;
    public boolean hasFeatureEnabled;
    public OnCameraSelected onCameraSelected;
    public boolean dontShowVideoAlert;
    public String alertTitle;
    public String alertBody;
    public String alertNegativeButton;
    public String alertPositiveButton;
    public int themeId;
    public SelectionDelegate delegate;
    public ArrayList<Uri> preselected = new ArrayList<>();

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * The picker screen here ignores capture and captureStrategy, and it also ignores countable,
     * showSingleMediaType, enablePreview and showUseOrigin. It shows a camera tile only when a
     * camera listener is set, while Matisse adds its capture item for capture(true).
     */
    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        this.maxImageSelectable = -1;
        this.maxVideoSelectable = -1;
        return this;
    }

    public SelectionCreator maxSelectablePerMediaType(int maxImageSelectable, int maxVideoSelectable) {
        if (maxImageSelectable < 1 || maxVideoSelectable < 1) {
            throw new IllegalArgumentException("max selectable must be greater than or equal to one");
        }
        this.maxSelectable = -1;
        this.maxImageSelectable = maxImageSelectable;
        this.maxVideoSelectable = maxVideoSelectable;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    /**
     * Stored but never applied by the picker screen here, whereas Matisse's own screen locks
     * itself to this orientation.
     */
    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator enablePreview(boolean enablePreview) {
        this.enablePreview = enablePreview;
        return this;
    }

    public SelectionCreator showUseOrigin(boolean showUseOrigin) {
        this.showUseOrigin = showUseOrigin;
        return this;
    }

    /** Seconds; a longer video brings up the long-video alert. */
    public SelectionCreator maxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
        return this;
    }

    public SelectionCreator hasFeatureEnabled(boolean hasFeatureEnabled) {
        this.hasFeatureEnabled = hasFeatureEnabled;
        return this;
    }

    public SelectionCreator setOnCameraSelectedListener(OnCameraSelected listener) {
        this.onCameraSelected = listener;
        return this;
    }

    public SelectionCreator dontShowVideoAlert(boolean dontShow) {
        this.dontShowVideoAlert = dontShow;
        return this;
    }

    public SelectionCreator dontShowVideoAlertData(String title, String body, String negativeButton,
                                                   String positiveButton) {
        this.alertTitle = title;
        this.alertBody = body;
        this.alertNegativeButton = negativeButton;
        this.alertPositiveButton = positiveButton;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public SelectionCreator delegate(SelectionDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Opens the picker screen with these settings and the given items already selected. */
    public void forResult(int requestCode, List<Uri> selected) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        preselected = new ArrayList<>(selected);
        current = this;
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
