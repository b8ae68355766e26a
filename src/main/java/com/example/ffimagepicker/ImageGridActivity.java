/*
 * Shows the image and video files of one media-store folder as a four-column grid, lets the user
 * select them, and returns the chosen file paths to the calling activity. onCreate reads the
 * caller's mode flags, selection limit, preselected and locked paths and branding, then builds the
 * footer, toolbar and warning dialogs. Once read access is granted, onResume starts or restarts
 * loader 0, whose cursor onLoadFinished hands to the adapter while counting the rows that pass
 * validation. The adapter binds each cell, keeps the shared selection list and byte total, and
 * calls setImageCount after each change so the subtitle, Done button and Select All item stay in
 * step. doneClicked and onBackPressed send the selection back.
 */
package com.example.ffimagepicker;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Implements the loader callbacks so that the cursor from loader 0 goes straight into the adapter
 * and the valid-row count is recomputed on every load.
 */
public class ImageGridActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    // key to return selected images data to caller
    private static final String EXTRA_IMAGES_TO_UPLOAD = "ImagesToUpload";

    // key for images whose selection state may not be changed
    private static final String EXTRA_IMAGES_TO_DISALLOW_CHANGE_OF_STATE = "ImagesToDisallowChangeOfState";

    // media store content uri for files on external storage
    private static final Uri IMAGE_MEDIA_STORE = MediaStore.Files.getContentUri("external");

    /**
     * Every column read by name in onLoadFinished, bindView and selectAll must stay in this
     * projection, because Cursor.getColumnIndex returns -1 for a column that is absent.
     */
    private static final String[] ALBUMS_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Video.VideoColumns.DURATION
    };

    // grid view containing image files to be processed
    private GridView mImageGridView;

    // name of folder containing current list of images displayed to user
    private String mBucketName;

    // seek bar for zooming in and out of selected image
    private SeekBar mSeekbar;

    // number of images in gallery
    private int mImageCount;

    // dialogs for validating images
    private Dialog mCorruptImageDialog, mMaxImageSelectionDialog, mImageDimensionTooLargeDialog, mUnSupportedImageTypeDialog;

    /**
     * When set, bmp files and video suffixes fail isValidImageType, Done returns a result even
     * with nothing selected, and the loader swaps the video media type for another value in its
     * second type slot.
     */
    private boolean fromSdkAddPhotos;
    /**
     * Derived in onCreate: true only when neither of the other two mode flags is set. In this mode
     * validation checks for forbidden path characters instead of the pixel and file-size limits.
     */
    private boolean fromKioskTransfer;
    /**
     * When set, video suffixes fail isValidImageType, and bindView applies the pixel and file-size
     * limits to each cell.
     */
    private boolean fromTaggedImageActivity;
    /**
     * Passed back to the caller unchanged, except that a single-selection tap which replaces an
     * earlier selection sets it to false.
     */
    private boolean globalNonUsedImages;
    /**
     * Defaults to Integer.MAX_VALUE when the caller gives no limit. A value of 1 switches the cell
     * click handler and the image reload logic into single-selection mode.
     */
    private int maxImageCount;
    /**
     * Images counted outside this grid that still use up the selection limit. Example: with a
     * limit of 5 and 2 external images, at most 3 cells can be selected here.
     */
    private int extImageCount;
    /**
     * When true, setImageCount leaves Done enabled even when no image is selected and there are no
     * external images.
     */
    private boolean alwaysEnableDoneButton;

    // used to fill and display cells
    private ImageAdapter imageAdapter;

    // action bar
    private ActionBar mActionbar;

    // done button
    private Button mDoneBtn;

    /**
     * Reset and recounted on each load in onLoadFinished. It controls whether Select All is shown
     * and whether the item reads Select All or Clear All.
     */
    private int validImageCount = 0;

    private AlertDialog requestStorage;

    /**
     * Replaced in onCreate by the caller's serialized branding or the default. The adapter still
     * checks it for null before styling cells.
     */
    private FFImagePickerBrandingInfo brandingInfo = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mImageCount = 0;

        // The adapter is created before the extras are read so that it can hold the preselected
        // and locked lists. Its cursor stays null until the loader delivers one, and onResume
        // checks that to decide between initLoader and restartLoader.
        imageAdapter = new ImageAdapter(this, null, 0);

        Intent intent = getIntent();
        fromTaggedImageActivity = intent.getBooleanExtra("fromTaggedImageActivity", false);
        fromSdkAddPhotos = intent.getBooleanExtra("fromSdkAddPhotos", false);
        // Example: both fromSdkAddPhotos and fromTaggedImageActivity false gives kiosk mode;
        // either one true turns kiosk mode off.
        fromKioskTransfer = !fromSdkAddPhotos && !fromTaggedImageActivity;
        maxImageCount = intent.getIntExtra("MAX_IMAGE_COUNT", Integer.MAX_VALUE);
        extImageCount = intent.getIntExtra("EXTRA_EXTERNAL_IMAGE_COUNT", 0);
        alwaysEnableDoneButton = intent.getBooleanExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", false);

        ArrayList<String> images = intent.getStringArrayListExtra(EXTRA_IMAGES_TO_UPLOAD);
        ArrayList<String> originalImages = intent.getStringArrayListExtra(EXTRA_IMAGES_TO_DISALLOW_CHANGE_OF_STATE);
        globalNonUsedImages = intent.getBooleanExtra("EXTRA_GLOBAL_SELECTED_IMAGES", false);

        // setSelected removes paths whose files no longer exist and then adopts this same list
        // object as the live selection.
        if (images != null)
            imageAdapter.setSelected(images);
        // Locked paths keep their selection state: bindView gives them no click listener, and
        // deselectAll keeps them selected.
        if (originalImages != null)
            imageAdapter.setUsedImages(originalImages);

        setContentView(R.layout.activity_image_grid);

        Bundle extras = getIntent().getExtras();
        // Custom branding is used only when the caller put a serialized FFImagePickerBrandingInfo
        // under this key; otherwise the default styling applies.
        if (extras != null && extras.containsKey("EXTRA_CUSTOM_BRANDING_INFO")) {
            brandingInfo = (FFImagePickerBrandingInfo) extras.getSerializable("EXTRA_CUSTOM_BRANDING_INFO");
        } else {
            brandingInfo = FFImagePickerBrandingInfo.getDefault();
        }

        LinearLayout layout = findViewById(R.id.image_grid);
        // The pill flag in the branding chooses between the two footer layouts before the footer
        // is appended to the grid's container.
        int footerRes = brandingInfo.isPillButtons() ? R.layout.transfer_footer_pill : R.layout.transfer_footer_generic;
        View footerView = LayoutInflater.from(this).inflate(footerRes, layout, false);
        layout.addView(footerView);

        mDoneBtn = findViewById(R.id.transfer_btn);
        mDoneBtn.setVisibility(View.VISIBLE);
        // Only the tagged-image and SDK modes relabel the button with the Done text in bold; kiosk
        // mode keeps the layout's own label.
        if (fromTaggedImageActivity || fromSdkAddPhotos) {
            mDoneBtn.setText(R.string.menu_item_done_txt);
            mDoneBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        brandingInfo.updateButtonStyling(mDoneBtn, this);
        // This only sets the starting state; setImageCount enables or disables the button once the
        // first load completes.
        mDoneBtn.setEnabled(true);

        // The folder name is used in the loader's LIKE patterns and is returned to the caller by
        // both doneClicked and onBackPressed.
        mBucketName = getIntent().getExtras().getString("bucketname");

        ImagePickerToolbarHelper.setupCustomToolbar(this, (Toolbar) findViewById(R.id.ffimagepicker_toolbar), brandingInfo, getIntent().getExtras().getString("displayname"), true);

        mActionbar = getSupportActionBar();

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.alert_working_layout, (ViewGroup) getCurrentFocus(), false);
        View progressBar = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.progress_bar_indeterminate, null);
        new MaterialAlertDialogBuilder(ImageGridActivity.this)
                .setMessage(R.string.wait_msg)
                .setView(progressBar)
                .create();

        View storageAlertLayout = inflater.inflate(
                R.layout.alert_wifi_switched, (ViewGroup) getCurrentFocus(), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageGridActivity.this)
                .setView(storageAlertLayout);
        requestStorage = builder.create();
        requestStorage.setCancelable(false);

        requestStorage.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //Tie the click listener for the button
                View acceptBtn = requestStorage.findViewById(R.id.wifi_switched_accept_btn);
                acceptBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestStorage.dismiss();
                        ActivityCompat.requestPermissions(ImageGridActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                });
                TextView wifiSwitched = requestStorage.findViewById(R.id.wifi_switched_text);
                wifiSwitched.setText(R.string.request_storage_txt);
            }
        });

        mImageGridView = findViewById(R.id.imagegridview);
        mImageGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        // Four columns must match the adapter's numColumns, because cells are sized to the screen
        // width divided by four.
        mImageGridView.setNumColumns(4);

        // The two true arguments make Universal Image Loader pause loading while the grid is
        // scrolled and while it is flung, and resume when it stops.
        PauseOnScrollListener imageScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mImageGridView.setOnScrollListener(imageScrollListener);

        View no_access = findViewById(R.id.no_access);
        no_access.findViewById(R.id.go_to_settings_button);

        // set up all the dialogs as listeners for image size and invalid images
        setupDialog();
    }

    /**
     * Loader id 0 must match the id that onCreateLoader accepts; any other id makes it return
     * null.
     */
    private void initAdapter() {
        getLoaderManager().initLoader(0, null, this);
        mImageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View imageGridView = findViewById(R.id.imagegridview);
        View btnDone = findViewById(R.id.transfer_btn);
        View no_access = findViewById(R.id.no_access);
        // The no-access message is built by inserting the app name into the allow_access string.
        String allowAccess = String.format(getResources().getString(R.string.allow_access), getResources().getString(R.string.app_name));
        TextView txtAllowAccess = no_access.findViewById(R.id.allow_access_text);
        txtAllowAccess.setText(allowAccess);

        // Without read permission on API 16 or newer, the grid and Done button are hidden and the
        // no-access panel takes their place. Below API 16 the grid is always shown.
        if (ContextCompat.checkSelfPermission(ImageGridActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageGridView.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            no_access.setVisibility(View.VISIBLE);
        } else {
            imageGridView.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            no_access.setVisibility(View.GONE);
        }
        // Invalidating the menu runs onPrepareOptionsMenu again, so Select All visibility follows
        // the current validImageCount.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        // The loader runs only when files can be read. The first resume attaches the adapter and
        // starts the loader; later resumes restart it so the folder is queried again.
        if (ContextCompat.checkSelfPermission(ImageGridActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (imageAdapter.getCursor() == null) {
                initAdapter();
            } else {
                getLoaderManager().restartLoader(0, null, this);
            }
        }

        super.onResume();
    }

    /**
     * Although the result code is RESULT_CANCELED, the current selection, folder name and global
     * flag still go back, so the caller can keep what the user picked.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(EXTRA_IMAGES_TO_UPLOAD, imageAdapter.getSelected());
        result.putExtra("bucketname", mBucketName);
        result.putExtra("EXTRA_GLOBAL_SELECTED_IMAGES", globalNonUsedImages);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Selections are saved only when the activity is being suspended, not when it is
        // finishing, since a finishing activity has already returned its result.
        if (!isFinishing()) {
            // save user selections so they are not lost if app is suspended
            outState.putStringArrayList("SELECTED", imageAdapter.getSelected());
            outState.putLong("SIZE", imageAdapter.getTotalSize());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (ContextCompat.checkSelfPermission(ImageGridActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }

        // Selections are restored only when the saved byte total is above zero. Example: a saved
        // total of 0 leaves whatever selection onCreate took from the intent.
        if (savedInstanceState.getLong("SIZE") > 0) {

            // restore user selections from prior instance of app
            imageAdapter.setSelected(savedInstanceState.getStringArrayList("SELECTED"));
            imageAdapter.setTotalSize(savedInstanceState.getLong("SIZE"));
        }

    }


    /**
     * Stays null until onCreateOptionsMenu runs; setImageCount checks it because a load can finish
     * before the menu exists.
     */
    private Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.image_grid, menu);

        optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide Select All option if there are no valid images or maximum image count is just 1
        if (validImageCount > 0 && maxImageCount != 1) {
            menu.findItem(R.id.menu_select_all).setVisible(true);
        } else {
            menu.findItem(R.id.menu_select_all).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle user selections made in action bar
        if (item.getItemId() == R.id.menu_select_all) {
            // The same test sets the item's title in setImageCount, so a tap does what the label
            // says. Example: limit 5, 1 external image, 2 selected, 10 valid: 1+2<5 and 2<10, so
            // Select All runs. With 4 selected, 1+4<5 is false and the selection is not empty, so
            // Clear All runs.
            boolean maximumCountRestricted = extImageCount + imageAdapter.getSelectedCount() < maxImageCount;
            boolean noImagesSelected = imageAdapter.getSelectedCount() == 0;
            if ((imageAdapter.getSelectedCount() < validImageCount) && (maximumCountRestricted || noImagesSelected)) {
                selectAllClicked();
            } else {
                clearAllClicked();
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the user selects the "Select All" item in the menu
     */
    public void selectAllClicked() {
        imageAdapter.selectAll();
        // Notifying the adapter rebinds the visible cells, so their checkmarks follow the new
        // selection list.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the user selects the "Clear All" item in the menu
     */
    public void clearAllClicked() {
        imageAdapter.deselectAll();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the user selects the "Done" button
     */
    public void doneClicked(View v) {

        // The result is sent only when there is something to return: at least one selection, some
        // external images, or SDK mode. Otherwise the tap does nothing and the activity stays
        // open.
        ArrayList<String> selectedImages = imageAdapter.getSelected();
        if (selectedImages.size() > 0 || extImageCount > 0 || fromSdkAddPhotos) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(EXTRA_IMAGES_TO_UPLOAD, selectedImages);
            bundle.putBoolean("EXTRA_GLOBAL_SELECTED_IMAGES", globalNonUsedImages);
            bundle.putString("bucketname", mBucketName);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Called when the user selects the "Zoom in" button
     */
    public void zoomInClicked(View v) {

        // increase the zoom level by one step
        int mSeek = mSeekbar.getProgress();
        if ((mSeek >= 0) && (mSeek < 3)) {
            mSeekbar.setProgress(mSeek + 1);
        }

    }

    /**
     * Called when the user selects the "Zoom out" button
     */
    public void zoomOutClicked(View v) {

        // reduce the zoom level by one step, not below 0
        int mSeek = mSeekbar.getProgress();
        if (mSeek >= 1) {
            mSeekbar.setProgress(mSeek - 1);
        }

    }

    /* Show the number of images selected and total number of images as a ratio in the action bar subtitle */
    public void setImageCount() {
        // The denominator is every row the loader returned, invalid ones included. Example: 3
        // selected out of 12 rows shows 3/12.
        String countString = String.format("%d/%d", imageAdapter.getSelectedCount(), mImageCount);
        mActionbar.setSubtitle(countString);
        //display done button
        if (alwaysEnableDoneButton || imageAdapter.getSelectedCount() > 0 || extImageCount > 0)
            mDoneBtn.setEnabled(true);
        else
            mDoneBtn.setEnabled(false);

        if (optionsMenu != null) {
            // Select All is hidden when no row is valid or when only one image may be picked; in
            // that case the title view's padding is also reset.
            if (validImageCount != 0 && maxImageCount != 1) {
                optionsMenu.findItem(R.id.menu_select_all).setVisible(true);
            } else {
                centerTitleIfNoOverflowMenu();
                optionsMenu.findItem(R.id.menu_select_all).setVisible(false);
            }

            boolean maximumCountRestricted = extImageCount + imageAdapter.getSelectedCount() < maxImageCount;
            boolean noImagesSelected = imageAdapter.getSelectedCount() == 0;
            if (imageAdapter.getSelectedCount() < validImageCount && (maximumCountRestricted || noImagesSelected)) {
                optionsMenu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_select_all_txt);
            } else {
                optionsMenu.findItem(R.id.menu_select_all).setTitle(R.string.menu_item_clear_all_txt);
            }
        }
    }

    /**
     * Removes all padding from the toolbar title view when the branding asks for a centred title.
     * It is called when the overflow item is hidden.
     */
    private void centerTitleIfNoOverflowMenu() {
        if (brandingInfo.titleCentered) {
            View titleView = findViewById(R.id.fujifilm_sdk_toolbar_text_view);
            titleView.setPadding(0,0,0,0);
        }
    }

    /**
     * Build the dialogs shown when the user selects an image that cannot be used
     */
    private void setupDialog() {
        // Open image dialog if user selects image which is too large
        mImageDimensionTooLargeDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.txt_unsupported_image_dimension)
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Open image dialog if user selects image of an unsupported type
        mUnSupportedImageTypeDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.txt_unsupported_image_type)
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Open image dialog if user selects image which is corrupt
        mCorruptImageDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.corrupt_image_txt)
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Open image dialog if user selects more images than restriction allows
        mMaxImageSelectionDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.max_image_selection, "" + this.maxImageCount))
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            // The first pattern requires the path to contain the folder name between slashes,
            // followed by a name containing a dot.
            String baseUri = "%/" + mBucketName + "/%.%";
            // Matched against the rtrim expression below. replace removes every slash, and rtrim
            // strips any trailing run of those remaining characters, which leaves the path up to
            // and including its last slash. Example: /sdcard/DCIM/Camera/a.jpg gives
            // /sdcard/DCIM/Camera/ and matches %/Camera/, but /sdcard/DCIM/Camera/sub/b.jpg gives
            // /sdcard/DCIM/Camera/sub/ and does not, so only files directly in the folder are
            // returned.
            String folderUri = "%/" + mBucketName + "/";
            String mediaTypeImage = Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            String mediaTypeVideo = Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            // In SDK mode the second media-type slot no longer holds the video type, so video rows
            // cannot match through it; image rows still match through the first slot.
            String mediaTypeVideoOrImage = fromSdkAddPhotos ? "-999" : mediaTypeVideo;
            String[] selectionArgs = {baseUri, folderUri, mediaTypeImage, mediaTypeVideoOrImage};

            // Rows also need a non-null MIME type, and they are sorted by DATE_ADDED in SQL's
            // default ascending order.
            return new CursorLoader(ImageGridActivity.this, IMAGE_MEDIA_STORE, ALBUMS_PROJECTION,
                MediaStore.Files.FileColumns.DATA + " LIKE ?  AND rtrim(" +
                        MediaStore.Images.Media.DATA + ", replace(" + MediaStore.Images.Media.DATA + ", '/', '')) LIKE ? " +
                "AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + " =? " +
                        " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " =?" +
                ") " +
                " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL",
                selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor installs the new cursor without closing the old one. The same cursor is also
        // kept in imageCursor, because selectAll walks it directly.
        imageAdapter.swapCursor(data);
        imageAdapter.imageCursor = data;
        mImageCount = data.getCount();
        validImageCount = 0;
        // Walks every row to count the valid ones. This moves the shared cursor, but the
        // CursorAdapter moves it to each cell's position before binding.
        if(data.getCount() > 0) {
            data.moveToFirst();
            do {
                String filePath = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                int height = data.getInt(data.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                int width = data.getInt(data.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                long filesize = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                // When the store has no dimensions, only the file header is decoded. If that
                // decode fails, BitmapFactory reports -1, and the positive-dimension check below
                // rejects the row.
                if (height == 0 || width == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    height = options.outHeight;
                    width = options.outWidth;
                }
                // Kiosk rows need positive dimensions, an accepted suffix and none of the
                // characters ? | < > * in the path. Other modes instead need the pixel limits,
                // positive dimensions, an accepted suffix and at most the file-size limit.
                if (fromKioskTransfer) {
                    if(isImageDimensionsPositive(width, height) && isValidImageType(filePath) && !Pattern.matches(".*[?|<>*].*", filePath))
                        validImageCount++;

                } else if (isImageDimensionsWithinPixelLimits(width, height) && isImageDimensionsPositive(width, height) && isValidImageType(filePath) && isImageSizeLessThanMaximumFilesize(filesize)) {
                    validImageCount++;
                }
            } while(data.moveToNext());

        }

        // Refreshes the subtitle, Done button and Select All label from the new row count and
        // valid count.
        setImageCount();
    }

    /**
     * Tests the lower-cased path's ending, not a parsed extension. Example: /x/IMG.JPG becomes
     * /x/img.jpg and matches jpg. SDK mode accepts jpeg, jpg and png; tagged mode adds bmp; kiosk
     * mode adds bmp and the video suffixes.
     */
    private boolean isValidImageType(String filePath) {
        // jpeg and png are always accepted; bmp and video files only where the caller allows them
        String filePathLower = filePath.toLowerCase();
        return
            filePathLower.endsWith("jpeg") || filePathLower.endsWith("jpg") ||
            (!fromSdkAddPhotos && filePathLower.endsWith("bmp")) ||
            filePathLower.endsWith("png") ||
            (!fromTaggedImageActivity && !fromSdkAddPhotos && isVideoFile(filePathLower));
    }

    private static boolean isVideoFile(String path) {
        String filePathLower = path.toLowerCase();

        return
                filePathLower.endsWith("avi")   || // Audio Video Interleave
                filePathLower.endsWith("mpg")   || // MPEG
                filePathLower.endsWith("mpeg")  || // MPEG
                filePathLower.endsWith("mov")   || // QuickTime File Format
                filePathLower.endsWith("wmv")   || // Windows Media Video
                filePathLower.endsWith("mp4");     // MPEG-4 Part 14
    }
    /**
     * Drops the adapter's cursor when the loader's data is no longer available.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        imageAdapter.swapCursor(null);

    }

    /**
     * A null MIME type counts as not a video; anything starting with video counts as one.
     */
    private boolean isVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    private boolean isImageDimensionsPositive(long width, long height) {
        // Also rejects the -1 sizes BitmapFactory reports after a failed header decode, and the
        // zeros kept by bindView when that decode fails.
        return width > 0 && height > 0;
    }

    private boolean isImageDimensionsWithinPixelLimits(long width, long height) {
        // Both limits are inclusive. Example: 10800 by 8192 passes, while 10801 wide or 8193 high
        // fails.
        return width <= 10800 && height <= 8192;
    }

    private boolean isImageSizeLessThanMaximumFilesize(long imageSize) {
        // 20 * 1024 * 1024 is 20,971,520 bytes, and a file of exactly that size passes.
        return imageSize <= 20 * 1024 * 1024;
    }



    /**
     * The image adapter for handling how to display each image.  This binds
     * the media store rows of the current folder to the grid view.
     */
    private class ImageAdapter extends CursorAdapter {

        // screen width in pixels
        private int iDisplayWidth;

        // number of columns to display in grid view
        private int numColumns;

        // used to translate data to View object
        private LayoutInflater cursorInflater;

        // exact location of each image on device
        private Cursor imageCursor;

        /**
         * Set to true by any tap on a selectable cell and back to false when a cell with no loaded
         * image is bound. In single-selection mode it lets bindView skip reloading images that
         * have not changed.
         */
        private boolean imagesSet = false;

        /**
         * Sum in bytes of the selected rows' SIZE values. Taps adjust it by each row's size, while
         * deselectAll recomputes it from file lengths on disk.
         */
        private long totalSize;

        /**
         * Absolute paths of the selected files. This is the list returned to the caller and saved
         * across suspension.
         */
        private ArrayList<String> selected;
        /**
         * Paths whose state changed in the latest tap. bindView uses it in single-selection mode
         * to refresh only those cells.
         */
        private ArrayList<String> changed;
        /**
         * Paths the caller locked. Their cells get no click listener, and deselectAll keeps them
         * selected.
         */
        private ArrayList<String> usedImages;

        /**
         * The constructor for the media store adapter.
         *
         * @param context context used for inflating cells and reading display metrics
         * @param cursor  initial cursor, may be null
         * @param flags   flags passed to CursorAdapter
         */
        public ImageAdapter(Context context, Cursor cursor, int flags) {

            // Reads the screen width once. Every cell's side is that width divided by numColumns.
            super(context, cursor, flags);

            // layout inflater set to view
            cursorInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // grid view number of columns
            this.numColumns = 4;

            // grid view display dimensions
            iDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;

            selected = new ArrayList<>();
            changed = new ArrayList<>();
            usedImages = new ArrayList<>();

            this.imageCursor = cursor;
            totalSize = 0;

        }

        public void setTotalSize(long totalSize) {
            // Used when restoring saved state, so later taps add and subtract from the restored
            // total.
            this.totalSize = totalSize;
        }

        /**
         * Inflate new view for each position within the adapter
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // create new cell view for each position within adapter
            return cursorInflater.inflate(R.layout.image_grid_cell, parent, false);
        }

        /**
         * A new holder is created on every bind, so its selected flag starts false. As a result,
         * binding a selected cell counts as a change and animates its padding.
         */
        class ViewHolder {
            View imageContainer;
            ImageView image;
            ImageView videoCamIcon;
            ImageView unsupportedImage;
            View checkBoxImage;
            TextView videoTimeTextView;
            boolean selected = false;
            boolean checkboxVisible = false;

            /**
             * A selected cell is inset by 12.5 percent of its width, rounded to the nearest pixel.
             * Example: unmeasured on a 1080-pixel screen, width falls back to 1080/4 = 270, and
             * 0.125*270 + 0.5 = 34.25 becomes 34. The animated path runs for 100 ms from the
             * current bottom padding to the target and applies it to all four sides. Null branding
             * keeps the shrink behaviour.
             */
            void shrinkSelected(boolean animated) {
                //If brandingInfo is null, assume old animation behavior
                if (brandingInfo != null && !brandingInfo.shrinkSelected) {
                    return;
                }

                int neededPadding = 0;
                if (selected) {
                    int width = imageContainer.getWidth();
                    if (width == 0) {
                        width = iDisplayWidth/numColumns;
                    }
                    neededPadding = (int)(0.125*width + .5);
                }
                if (animated) {
                    ValueAnimator animator = ValueAnimator.ofInt(imageContainer.getPaddingBottom(), neededPadding);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int newPadding = (int) valueAnimator.getAnimatedValue();
                            imageContainer.setPadding(newPadding, newPadding, newPadding, newPadding);
                        }
                    });
                    animator.setDuration(100);
                    animator.start();
                } else {
                    imageContainer.setPadding(neededPadding, neededPadding, neededPadding, neededPadding);
                }
            }

            /**
             * Does nothing if the cell has no checkbox view. The check shows only when the cell is
             * selected and its checkbox is enabled, and the padding animates only when the state
             * actually flips.
             */
            void setSelected(boolean selected) {
                if (checkBoxImage == null) {
                    return;
                }
                boolean changed = this.selected != selected;
                this.selected = selected;
                checkBoxImage.setVisibility(selected && checkboxVisible ? View.VISIBLE : View.GONE);
                shrinkSelected(changed);
            }

            /**
             * Used for selectable cells; the check then follows the selected flag.
             */
            void showCheckbox() {
                checkboxVisible = true;
                checkBoxImage.setVisibility(selected ? View.VISIBLE : View.GONE);
                shrinkSelected(false);
            }

            /**
             * Used for unusable cells, so they never show a check even if their path is in the
             * selection list.
             */
            void hideCheckbox() {
                checkboxVisible = false;
                checkBoxImage.setVisibility(View.GONE);
                shrinkSelected(false);
            }

            boolean isSelected() {
                return selected;
            }

            void toggleSelected() {
                setSelected(!isSelected());
            }
        }

        /**
         * Bind cursor data to the specified view
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            if (cursor == null) {
                return;
            }

            long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
            int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
            // Example: a 1080-pixel-wide screen with 4 columns gives 270-pixel cells.
            int cellWidth = iDisplayWidth/numColumns;
            long videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

            // Unlike onLoadFinished, the decoded size is used only when both values are positive,
            // so a failed decode leaves zeros that fail the positive-dimension check.
            if (imageHeight == 0 || imageWidth == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    imageHeight = options.outHeight;
                    imageWidth = options.outWidth;
                }
            }

            ViewHolder holder = new ViewHolder();
            holder.imageContainer = view.findViewById(R.id.image_cell);
            holder.image = view.findViewById(R.id.inside_imageview);
            holder.unsupportedImage = view.findViewById(R.id.unsupported_image);
            holder.checkBoxImage = view.findViewById(R.id.image_selected_overlay);
            holder.videoCamIcon = view.findViewById(R.id.image_grid_cell_video_cam_icon);
            holder.videoTimeTextView = view.findViewById(R.id.image_grid_cell_video_time);

            // Tints the fill and border with the primary background colour and the mark with the
            // primary text colour. The border keeps its own colour only when the branding asks for
            // a checkmark border.
            if (brandingInfo != null) {
                ImageView checkFill = view.findViewById(R.id.image_grid_cell_check_fill);
                ImageView checkMark = view.findViewById(R.id.image_grid_view_cell_check_mark);
                ImageView checkBorder = view.findViewById(R.id.image_grid_view_cell_check_border);

                if (brandingInfo.isUseThinCheckmark()) {
                    checkMark.setImageDrawable(context.getDrawable(R.drawable.rounded_checkbox_check_thin));
                }

                checkFill.setColorFilter(brandingInfo.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
                checkMark.setColorFilter(brandingInfo.getPrimaryTextColor(), PorterDuff.Mode.SRC_IN);
                if (!brandingInfo.isCheckmarkBorder())
                    checkBorder.setColorFilter(brandingInfo.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
                checkBorder.setVisibility(View.VISIBLE);

                // Without the shrink effect, the check images get fixed padding from the
                // checkmark_padding dimension instead.
                if (!brandingInfo.isShrinkSelected()) {
                    int padding = (int) context.getResources().getDimension(R.dimen.checkmark_padding);
                    checkBorder.setPadding(padding, padding, padding, padding);
                    checkMark.setPadding(padding, padding, padding, padding);
                    checkFill.setPadding(padding, padding, padding, padding);
                }
            }

            if (brandingInfo == null || brandingInfo.isShrinkSelected()) {
                holder.checkBoxImage.setBackgroundColor(Color.TRANSPARENT);
            }

            // Video rows show the camera icon and their duration; other rows keep those views
            // invisible but still taking up space.
            if (isVideoMimeType(mimeType)) {
                holder.videoCamIcon.setVisibility(View.VISIBLE);
                holder.videoTimeTextView.setVisibility(View.VISIBLE);
                holder.videoTimeTextView.setText(getVideoTimeFromDuration(videoDuration));
            } else {
                holder.videoCamIcon.setVisibility(View.INVISIBLE);
                holder.videoTimeTextView.setVisibility(View.INVISIBLE);
            }

            // The check state comes from the selection list, so it stays correct when the grid
            // recycles this view for another row.
            holder.setSelected(selected.contains(filePath));

            // Both the cell and its image are forced to cellWidth, which makes every cell square.
            view.getLayoutParams().height = cellWidth;
            view.getLayoutParams().width = cellWidth;

            holder.image.getLayoutParams().height = cellWidth;
            holder.image.getLayoutParams().width = cellWidth;

            // The listener is cleared first because recycled views keep the previous row's
            // listener; locked images rely on this to end up with none.
            view.setOnClickListener(null);
            // Since && binds tighter than ||, this means tagged or SDK mode combined with either a
            // pixel limit or the file-size limit being exceeded. Example: a 12000 by 9000 jpg in
            // SDK mode opens the too-large dialog, while in kiosk mode the same file falls through
            // to the later checks.
            if ((fromTaggedImageActivity || fromSdkAddPhotos) && !isImageDimensionsWithinPixelLimits(imageWidth, imageHeight) ||
                (fromTaggedImageActivity || fromSdkAddPhotos) && !isImageSizeLessThanMaximumFilesize(fileSize)) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mImageDimensionTooLargeDialog.show();
                    }
                });
                holder.hideCheckbox();
                holder.unsupportedImage.setVisibility(View.VISIBLE);
            } else if ((!isImageDimensionsPositive(imageWidth, imageHeight) && !isVideoMimeType(mimeType)) ||
                    Pattern.matches(".*[?|<>*].*", filePath) && fromKioskTransfer ||
                    isVideoMimeType(mimeType)                             && videoDuration == 0) {
                holder.hideCheckbox();
                holder.unsupportedImage.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCorruptImageDialog.show();
                    }
                });
            }
            else if (!isValidImageType(filePath)){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnSupportedImageTypeDialog.show();
                    }
                });
                holder.hideCheckbox();
                holder.unsupportedImage.setVisibility(View.VISIBLE);
            }
            else {

                holder.unsupportedImage.setVisibility(View.GONE);
                // A selectable cell shows its check state. Locked paths get no listener below, so
                // tapping them changes nothing.
                holder.showCheckbox();

                if(!usedImages.contains(filePath)) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap starts a new change set, and imagesSet tells bindView that
                            // cells are now being rebound because of a tap.
                            changed.clear();

                            imagesSet = true;

                            // At the limit, a tap on an unselected cell is refused with a dialog
                            // in multi-selection mode. In single-selection mode the old selection
                            // is recorded in changed and cleared. Example with a limit of 1: A is
                            // selected and B is tapped; 1+0 >= 1, so changed becomes [A], the
                            // selection is cleared, and B is selected below.
                            if (selected.size() + extImageCount >= maxImageCount && !holder.isSelected()) {
                                if (maxImageCount != 1) {
                                    mMaxImageSelectionDialog.show();
                                    return;
                                }
                                else
                                {
                                    changed.addAll(selected);
                                    clearAllClicked();
                                    globalNonUsedImages = false;
                                }
                            }

                            // Locked paths stay selected after clearing, so they are dropped from
                            // the change set and their cells are not refreshed.
                            ArrayList<String> unusedChanged = new ArrayList<>();
                            for (String path : changed) {
                                if (!usedImages.contains(path)) {
                                    unusedChanged.add(path);
                                }
                            }
                            changed = unusedChanged;

                            // In single-selection mode, a tap on the cell that is already selected
                            // falls through both branches and changes nothing.
                            if (maxImageCount == 1 && !holder.isSelected()) {
                                // single selection mode
                                holder.toggleSelected();
                                changed.add(filePath);
                                selected.add(filePath);
                                totalSize += fileSize;
                            } else if (maxImageCount != 1) {
                                // multiple selection mode
                                holder.toggleSelected();

                                // Multi-selection toggles the cell and keeps the list and byte
                                // total in step, using this row's SIZE value for both the add and
                                // the removal.
                                if (holder.isSelected()) {
                                    changed.add(filePath);
                                    selected.add(filePath);
                                    totalSize += fileSize;
                                } else {
                                    changed.add(filePath);
                                    selected.remove(filePath);
                                    totalSize -= fileSize;
                                }
                            }
                            setImageCount();
                        }
                    });
                }
            }

            // The image view's tag holds the path last loaded into it. A different path means the
            // view was recycled for another row; a null tag means nothing has loaded yet, so
            // imagesSet is cleared to force a first load.
            String loadedPath = (String) holder.image.getTag();

            //If second load of the same image
            //or the image selection has been selected
            boolean hasImageChanged = loadedPath != null && !loadedPath.equals(filePath);
            if (loadedPath == null) {
                imagesSet = false;
            }

           // Only in single-selection mode, after a tap, can a cell that still shows the same
           // image and is not in the change set skip all work.
           if (!hasImageChanged && !changed.contains(filePath) && imagesSet && maxImageCount == 1) {
                //Do nothing, the image for this cell is already loaded and unchanged
            } else {
                holder.image.setTag(filePath);

                // Reached with the same path in single-selection mode only when the path is in the
                // change set, so the selection padding is refreshed without reloading the
                // thumbnail.
                if (imagesSet && !hasImageChanged && maxImageCount == 1) {
                    //Skip image reload, only update the selection padding
                    holder.shrinkSelected(false);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + filePath,
                            (ImageView) view.findViewById(R.id.inside_imageview),
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.shrinkSelected(false);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    holder.shrinkSelected(false);
                                }
                            });
                }
            }
        }

        /**
         * Splits milliseconds into hours, the minutes left after whole hours, and the seconds left
         * after whole minutes. Example: 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05.
         * Locale.US keeps the digits ASCII.
         */
        private String getVideoTimeFromDuration(long duration) {
            long hours = TimeUnit.MILLISECONDS.toHours(duration);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
            return hours > 0 ? String.format(Locale.US,"%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US,"%02d:%02d", minutes, seconds);
        }

        public ArrayList<String> getSelected() {
            // Returns the live list rather than a copy, so the intents built in this activity
            // carry the list that taps keep changing.
            return selected;
        }

        public void setSelected(ArrayList<String> images) {
            // Remove any images whose files no longer exist on the device.
            for (int x = images.size() - 1; x >= 0; x--) {
                File imageFile = new File(images.get(x));
                if (!imageFile.exists()) {
                    images.remove(x);
                }
            }
            selected = images;
        }

        public void setUsedImages(ArrayList<String> images) {
            // Remove any images whose files no longer exist on the device.
            for (int x = images.size() - 1; x >= 0; x--) {
                File imageFile = new File(images.get(x));
                if (!imageFile.exists()) {
                    images.remove(x);
                }
            }
            usedImages = images;
        }

        public int getSelectedCount() {
            return selected.size();
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void deselectAll() {
            // Only locked paths survive. The total is rebuilt from their lengths on disk, and
            // File.length gives 0 for a missing file. Callers must still notify the adapter so the
            // cells rebind.
            selected.retainAll(usedImages);
            totalSize = 0;
            for (String path : selected) {
                totalSize += new File(path).length();
            }
            setImageCount();
        }

        public void selectAll() {
            // With no cursor or no rows, both the selection and the total are emptied and no
            // dialog is shown.
            if (imageCursor == null || imageCursor.getCount() <= 0) {
                totalSize = 0;
                selected.clear();
                return;
            }
            // The new selection is built in a copy with a local total and committed at the end, so
            // existing selections, locked ones included, are kept and extended.
            ArrayList<String> newSelection = new ArrayList<>(selected);
            long totalSize = this.totalSize;
            // Moves the cursor the adapter also uses; the adapter moves it to each cell's position
            // before binding.
            imageCursor.moveToFirst();
            boolean unsupportedImage = false;
            boolean unacceptedDimensions = false;
            boolean improperFileName = false;
            boolean maxSelectionReached = false;
            do {
                String filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int imageHeight = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                int imageWidth = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                long imageSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                // Missing dimensions are read from the file header as in onLoadFinished; a failed
                // decode gives -1, which the positive check rejects.
                if (imageHeight == 0 || imageWidth == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    imageHeight = options.outHeight;
                    imageWidth = options.outWidth;
                }
                boolean invalidDimensions = !isImageDimensionsPositive(imageWidth, imageHeight);
                boolean isValidImageType = isValidImageType(filePath);
                boolean isValidSizeAndDimensions = isImageSizeLessThanMaximumFilesize(imageSize)
                        && isImageDimensionsWithinPixelLimits(imageWidth, imageHeight);
                boolean isProperFileName = !Pattern.matches(".*[?|<>*].*", filePath);
                unsupportedImage = unsupportedImage || !isValidImageType;
                unacceptedDimensions = unacceptedDimensions || !isValidSizeAndDimensions;
                improperFileName = improperFileName || !isProperFileName;
                // Once newSelection is full this stays true for every later row, because
                // newSelection no longer grows. So after the walk it is true whenever the limit
                // cut the selection short. Example: max 3 and ext 1; after two adds, 2 + 1 + 1 > 3.
                maxSelectionReached = newSelection.size() + 1 + extImageCount > maxImageCount;
                // A row is added when its dimensions are positive, its suffix is accepted, the
                // limit has room, it passes the mode's check (kiosk: path characters; others: size
                // and pixel limits) and it is not already selected.
                if (!invalidDimensions &&
                        isValidImageType &&
                        !maxSelectionReached &&
                        (fromKioskTransfer ? (isProperFileName) : (isValidSizeAndDimensions)) &&
                        !newSelection.contains(filePath)) {
                    newSelection.add(filePath);
                    totalSize += imageSize;
                }
            } while (imageCursor.moveToNext());
            // Only one dialog is shown, in this priority order. The flags cover every row in the
            // folder, not only the rows that were skipped. Example: a folder holding one file
            // ending in .gif shows the unsupported-type dialog after the other files are selected.
            if (maxSelectionReached) {
                mMaxImageSelectionDialog.show();
            } else if (unsupportedImage) {
                mUnSupportedImageTypeDialog.show();
            } else if (fromKioskTransfer && improperFileName) {
                mCorruptImageDialog.show();
            } else if (!fromKioskTransfer && unacceptedDimensions) {
                mImageDimensionTooLargeDialog.show();
            }
            // The new total and selection are committed together, and setImageCount then updates
            // the subtitle, Done button and menu label.
            this.totalSize = totalSize;
            selected = newSelection;
            setImageCount();
        }
    }
}
