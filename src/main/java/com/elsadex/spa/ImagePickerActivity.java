/*
 * Exists to open the Matisse image picker with URIs from the launching intent preselected, and to
 * relay what was picked. A successful pick is packed into a bundle of file paths and URI strings
 * and sent as a local broadcast, not as an activity result. Any other outcome sets RESULT_CANCELED
 * and finishes. The nested engine makes Matisse load grid thumbnails and images through Glide.
 */
package com.elsadex.spa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImagePickerActivity extends Activity{
    private ArrayList<String> preselectedAsset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FakeR fakeR = new FakeR(this);

        // getExtras() is used without a null check, so the launching intent must carry extras. The
        // list itself may be absent and is then replaced by an empty one.
        preselectedAsset = getIntent().getExtras().getStringArrayList("preselectedAsset");

        if (preselectedAsset == null) {
            preselectedAsset = new ArrayList<String>();
        }

        launchMatisse(preselectedAsset);

    }

    private void launchMatisse(ArrayList<String> selectedAssets) {

        ArrayList<Uri> preselectedUris = new ArrayList<Uri>();

        for(String asset: selectedAssets) {
            preselectedUris.add(Uri.parse(asset));
        }

        // Camera capture in the picker writes through a content provider with this authority,
        // built from the application package name.
        String storeAuthority = getApplication().getPackageName() + ".provider";
        Set<MimeType> mimes = MimeType.of(MimeType.JPEG, MimeType.PNG);
        long maxMemory = (long) Runtime.getRuntime().maxMemory();

        // Share of the heap limit the runtime has not yet claimed, for example a total of 64 MB
        // against a 256 MB maximum gives 1 - 0.25 = 0.75, so low headroom pushes the thumbnail
        // scale toward 0.2.
        float remainMemoryPercentage = 1 - (float) Runtime.getRuntime().totalMemory() / maxMemory;
        // thumbnail scale is clamped to the range 0.2 - 0.75
        float scale = Math.max(Math.min(0.75f, remainMemoryPercentage), 0.2f);
        SelectionCreator matisse = Matisse.from(ImagePickerActivity.this)
                .choose(mimes, false);
        matisse.countable(true);
        matisse.showSingleMediaType(true);
        matisse.capture(true);
        matisse.captureStrategy(new CaptureStrategy(true, storeAuthority));
        matisse.maxSelectable(100);
        matisse.gridExpectedSize((int) convertDpToPixel(120, getApplicationContext()));
        matisse.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        matisse.thumbnailScale(scale);
        matisse.imageEngine(new CustomizedGlideEngine());
        matisse.enablePreview(false);
        matisse.showUseOrigin(false);
        // Overrides the earlier countable(true), since the last value set is the one the picker
        // uses.
        matisse.countable(false);
        matisse.theme(R.style.Nixplay_Light);
        // 273 is the request code that onActivityResult checks before reading the picked items.
        matisse.forResult(273, preselectedUris);
    }

    public static float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by screen density relative to the 160 dpi baseline, for example 120 dp on a 480
        // dpi screen gives 120 × 3 = 360 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 273) {
            // Paths and URI strings are both read from the same result intent and returned side by
            // side in the bundle.
            ArrayList<String> paths = new ArrayList(Matisse.obtainPathResult(data));
            ArrayList<String> uris = new ArrayList<String>();
            List<Uri> urls = Matisse.obtainResult(data);
            for (int i = 0; i < urls.size(); ++i) {
                uris.add(urls.get(i).toString());
            }
            Bundle returnInfo = new Bundle();
            returnInfo.putStringArrayList("MULTIPLEFILENAMES", paths);
            returnInfo.putStringArrayList("SELECTED_ASSETS", uris);
            // finish() only schedules the activity to close, so the broadcast below is still sent
            // during this call.
            finish();
            // Receivers must register for this action with LocalBroadcastManager, and the
            // selections arrive nested in a bundle under EXTRA_IMAGES_FROM_PICKER, not as
            // top-level extras.
            Intent returnIntent = new Intent("ACTION_IMAGE_PICKER_RESPONSE");
            returnIntent.putExtra("EXTRA_IMAGES_FROM_PICKER", returnInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
            return;
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            // Asks to finish any activity this one started with the module's image-picker request
            // code.
            finishActivity(RNFujifilmSPASDKModule.REQUEST_IMAGEPICKER);
            finish();
        }
    }

    /**
     * Both thumbnail methods decode as bitmaps, so GIFs show a still frame in the grid. Full
     * images load at high priority, and only loadGifImage uses asGif so the image animates.
     */
    public class CustomizedGlideEngine implements ImageEngine {

        public CustomizedGlideEngine() {
        }

        @Override
        public void loadThumbnail(@NonNull Context context, int resize, @NonNull Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
            // Thumbnails are square, cropped to resize by resize pixels, and fall back to the
            // error drawable if loading fails.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(R.drawable.error)
                    .override(resize, resize);
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .apply(options)
                    .into(imageView);
        }

        @Override
        public void loadGifThumbnail(@NonNull Context context, int resize, @NonNull Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(R.drawable.error)
                    .override(resize, resize);
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .apply(options)
                    .into(imageView);
        }

        @Override
        public void loadImage(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
            // Unlike thumbnails, full images set no placeholder or error drawable, so a failed
            // load leaves the view without a fallback image.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(resizeX, resizeY)
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .load(uri)
                    .apply(options)
                    .into(imageView);
        }

        @Override
        public void loadGifImage(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(resizeX, resizeY)
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .asGif()
                    .load(uri)
                    .apply(options)
                    .into(imageView);
        }

    }
}
