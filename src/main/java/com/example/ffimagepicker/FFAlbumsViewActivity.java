/*
 * Lists the device's image albums as rows, plus video buckets outside the SDK flow, opens a grid
 * activity for the tapped album, and keeps one selection across all albums. onCreate reads the
 * selection from intent extras and resolves it against the media store into selectedImagesMap
 * (bucket name to paths). It also fills usedImagesMap with the paths given as
 * ImagesToDisallowChangeOfState and, in the SDK flow, imageSourcesMap with each image's source.
 * Each grid result in onActivityResult merges that album's picks back into these maps, applies the
 * single-image rule and refreshes the Done button. The selection leaves as a local broadcast in
 * the SDK flow or as a RESULT_OK intent addressed to callingClass, and onResume rebuilds the album
 * rows from the media store each time the activity comes forward.
 */
package com.example.ffimagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ffimagepicker.adapters.AlbumsViewAdapter;
import com.example.ffimagepicker.models.AlbumsModel;
import com.example.ffimagepicker.models.ImageSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class FFAlbumsViewActivity extends AppCompatActivity
{
    /**
     * Album rows shown by the list; the adapter holds this same list object, so onResume clears
     * and refills it in place rather than replacing it.
     */
    private ArrayList<AlbumsModel> mAlbumsModel;

    /**
     * Columns for the images query in onResume; the album rows themselves come from getAlbums,
     * which uses its own projection including the bucket id.
     */
    private final static String[] PROJECTION_BUCKET_IMAGES = {
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
    /**
     * Passed in the selection position of the queries, so null puts no filter on the rows.
     */
    private final static String IMAGES_BUCKET_GROUP_BY = null;
    private final static Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Target of the result intent built in finishWithSelection; when null, neither a confirmed
     * grid nor a Done click outside the SDK flow closes the activity or sets a result.
     */
    private Class callingClass;

    /**
     * The bucket id is needed because video rows are merged into the image albums by bucket id.
     */
    private final static String[] PROJECTION_BUCKET_VIDEOS = {
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.Media.DATA };
    private final static String VIDEOS_BUCKET_GROUP_BY = null;
    private final static Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private AlbumsViewAdapter albumsViewAdapter;
    /**
     * Static, and assigned in onResume before each album query.
     */
    private static ContentResolver sContentResolver;
    private boolean fromTaggedImageActivity;
    private boolean fromSdkAddPhotos;
    /**
     * Passed to getAllSelectedImages when the selection is returned to callingClass.
     */
    private boolean filterAlreadyUploadedImages;
    private Button mDoneBtn;
    /**
     * Set when a tap launches a grid and cleared in onActivityResult, so further taps are ignored
     * while a grid is pending.
     */
    private boolean isCurrentlyLoadingAlbum = false;
    private AlertDialog errDialog;
    private AlertDialog requestStorage;
    /**
     * Bucket display name to the paths picked in that bucket; the SDK rebuild can leave a bucket
     * with an empty list, which hasSelectedImages does not count.
     */
    private Map<String, ArrayList<String>> selectedImagesMap;
    /**
     * Bucket display name to the paths passed as ImagesToDisallowChangeOfState (called locked
     * below); getGlobals subtracts them from the selection, and each grid receives its album's
     * entry.
     */
    private Map<String, ArrayList<String>> usedImagesMap;
    private FFImagePickerBrandingInfo brandingInfo = null;
    /**
     * When true the Done button stays enabled even with nothing picked.
     */
    private boolean alwaysEnableDoneButton;
    /**
     * Sent to every grid as EXTRA_GLOBAL_SELECTED_IMAGES; updateGlobal sets it to whether any
     * picked image is not locked.
     */
    private boolean globalImages;
    /**
     * Integer.MAX_VALUE when the caller gives no limit; a value of 1 makes onActivityResult
     * replace the earlier pick with the new one.
     */
    private int maxImageCount;
    /**
     * SDK flow only: image key to the source it was picked from (LOCAL, PRETAG, MULTIPLE); this
     * map is what the broadcast carries back.
     */
    private HashMap<String, ImageSource> imageSourcesMap;

    /**
     * The list exists from construction so the adapter made in onCreate and the refill in onResume
     * share one instance.
     */
    public FFAlbumsViewActivity() {
        mAlbumsModel = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the extras are read because the setup helpers below fill them.
        selectedImagesMap = new HashMap<String, ArrayList<String>>();
        usedImagesMap = new HashMap<String, ArrayList<String>>();
        Bundle extras = getIntent().getExtras();
        callingClass = (Class)extras.get("callingClass");
        this.fromTaggedImageActivity = extras.getBoolean("fromTaggedImageActivity",false);
        this.fromSdkAddPhotos = extras.getBoolean("fromSdkAddPhotos",false);
        this.filterAlreadyUploadedImages = extras.getBoolean("filterAlreadyUploadedImages",false);
        alwaysEnableDoneButton = extras.getBoolean("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", false);

        // Bundle.getInt returns 0 for a missing key, so the key is checked first and a missing
        // limit becomes unbounded instead.
        if(extras.containsKey("MAX_IMAGE_COUNT"))
        {
            maxImageCount = extras.getInt("MAX_IMAGE_COUNT");
        }
        else
        {
            maxImageCount = Integer.MAX_VALUE;
        }

        // In the SDK flow ImagesToUpload is a serialized key-to-source map, otherwise a plain list
        // of paths; both are grouped by bucket into selectedImagesMap.
        if(extras.containsKey("ImagesToUpload"))
        {
            if(fromSdkAddPhotos)
            {
                imageSourcesMap = (HashMap<String, ImageSource>) extras.getSerializable("ImagesToUpload");
                fromSDKSetupSelectedImagesInformations(imageSourcesMap);
            }
            else
            {
                ArrayList<String> imagesToUpload = extras.getStringArrayList("ImagesToUpload");
                setupSelectedImageInformation(imagesToUpload);
            }

            // Marks preselected images as present; updateGlobal recomputes the flag only when
            // locked images are also supplied.
            globalImages = true;
        }

        // Locked images are set up after the selection so updateGlobal can subtract them: picks
        // [a, b] with locked [a, b] leave globalImages false.
        if(extras.containsKey("ImagesToDisallowChangeOfState"))
        {
            ArrayList<String> imagesToDisallowChangeOfState = extras.getStringArrayList("ImagesToDisallowChangeOfState");
            setupUsedImageInformation(imagesToDisallowChangeOfState);

            updateGlobal();
        }

        // Custom branding is built only when all four colour extras are present; otherwise the
        // default branding is taken below.
        if(extras.containsKey("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR")
           &&extras.containsKey("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR")
           &&extras.containsKey("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR")
           &&extras.containsKey("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR"))
        {
            // The last argument is 4 dp in pixels, e.g. 12.0 at a display density of 3.0.
            brandingInfo = new FFImagePickerBrandingInfo(extras.getInt("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR"),
                    extras.getInt("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR"),
                    extras.getInt("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR"),
                    extras.getInt("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR"),
                    getResources().getDisplayMetrics().density * 4.0F);
            brandingInfo.setImagePickerStyling(extras.getBoolean("EXTRA_CUSTOM_BRANDING_FLAT_BUTTONS"),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_PILL_BUTTONS"),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_SHRINK_SELECTED", true),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_CHECKMARK_BORDER"),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_USE_THIN_CHECKMARK"),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_REPLACE_SHADOW_WITH_LINE"),
                    extras.getBoolean("EXTRA_CUSTOM_BRANDING_CENTER_TITLE"));
            // -1 is passed when the font extra is absent.
            brandingInfo.setFontResourceId(extras.getInt("EXTRA_CUSTOM_BRANDING_FONT_RESOURCE_ID", -1));
        }

        if (brandingInfo == null)
        {
            brandingInfo = FFImagePickerBrandingInfo.getDefault();
        }

        // The extras and selection maps are prepared before the content view is set, so
        // updateDoneButton below already sees the selection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_view);

        ImagePickerToolbarHelper.setupCustomToolbar(this, (Toolbar)(findViewById(R.id.ffimagepicker_toolbar)),
                brandingInfo, getString(R.string.activity_title_albumsview), false);
        getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.btn_custom_layout, null);
        RelativeLayout relativeLayout = findViewById(R.id.albums_view);

        // The footer follows the pill-button flag; it is inflated unattached and then added, so
        // transfer_btn can be found only after addView.
        int footerResId = brandingInfo.isPillButtons() ? R.layout.transfer_footer_pill : R.layout.transfer_footer_generic;
        View view = LayoutInflater.from(this).inflate(footerResId, relativeLayout, false);
        relativeLayout.addView(view);

        mDoneBtn = findViewById(R.id.transfer_btn);
        // The tagging and SDK flows relabel the Done button and make it bold.
        if(this.fromTaggedImageActivity || fromSdkAddPhotos)
        {
            mDoneBtn.setText(R.string.tag_done_btn);
            mDoneBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        brandingInfo.updateButtonStyling(mDoneBtn, this);

        // Needs mDoneBtn from just above and the maps filled from the extras.
        updateDoneButton();

        ListView listView = findViewById(R.id.galleryList);
        // The adapter receives the same list that onResume refills.
        listView.setAdapter(albumsViewAdapter = new AlbumsViewAdapter(this, mAlbumsModel));
        inflater = getLayoutInflater();
        View wifiChanged = inflater.inflate(R.layout.alert_wifi_switched, (ViewGroup)getCurrentFocus());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(wifiChanged);
        // Cannot be dismissed by back or an outside touch; its accept button closes the activity.
        errDialog = builder.create();
        errDialog.setCancelable(false);
        // The accept button is looked up in onShow because the dialog's views exist only once it
        // is shown.
        errDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                View acceptButton = errDialog.findViewById(R.id.wifi_switched_accept_btn);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errDialog.dismiss();
                        finish();
                    }
                });
            }
        });

        // Reuses the same alert layout; onShow swaps in the storage text and makes the accept
        // button request READ_EXTERNAL_STORAGE with request code 2.
        View storageAlertView = getLayoutInflater().inflate(R.layout.alert_wifi_switched, (ViewGroup)getCurrentFocus(), false);
        builder = new AlertDialog.Builder(this).setView(storageAlertView);
        requestStorage = builder.create();
        requestStorage.setCancelable(false);
        requestStorage.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                View acceptButton = requestStorage.findViewById(R.id.wifi_switched_accept_btn);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStorage.dismiss();
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(FFAlbumsViewActivity.this, permissions, 2);
                    }
                });
                TextView textView = requestStorage.findViewById(R.id.wifi_switched_text);
                textView.setText(R.string.request_storage_txt);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores taps while a grid started by an earlier tap is still open; the flag is
                // set before launching and cleared in onActivityResult.
                if(isCurrentlyLoadingAlbum)
                {
                    return;
                }

                isCurrentlyLoadingAlbum = true;

                AlbumsModel currentAlbum = (AlbumsModel) listView.getItemAtPosition(position);
                // A row whose name equals the pre-tag photos string opens no grid.
                if(!currentAlbum.getName().equalsIgnoreCase(getString(R.string.pre_tag_photos_txt)))
                {
                    Intent gridIntent = new Intent(FFAlbumsViewActivity.this, ImageGridActivity.class);
                    gridIntent.putExtra("bucketname", currentAlbum.getName());
                    gridIntent.putExtra("displayname", currentAlbum.getDisplayName());
                    gridIntent.putExtra("fromTaggedImageActivity",fromTaggedImageActivity);
                    gridIntent.putExtra("fromSdkAddPhotos",fromSdkAddPhotos);
                    gridIntent.putExtra("MAX_IMAGE_COUNT", maxImageCount);
                    // Number of images picked outside this album, as computed by
                    // getExternalImageCount.
                    gridIntent.putExtra("EXTRA_EXTERNAL_IMAGE_COUNT", getExternalImageCount(currentAlbum.getName()));
                    gridIntent.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", alwaysEnableDoneButton);
                    gridIntent.putExtra("EXTRA_CUSTOM_BRANDING_INFO", brandingInfo);
                    // The album's picks and locked images are attached only when the album already
                    // has picks; the locked entry can still be null.
                    if(selectedImagesMap.containsKey(currentAlbum.getName()))
                    {
                        gridIntent.putExtra("ImagesToUpload",selectedImagesMap.get(currentAlbum.getName()));
                        gridIntent.putExtra("ImagesToDisallowChangeOfState",usedImagesMap.get(currentAlbum.getName()));
                    }
                    gridIntent.putExtra("EXTRA_GLOBAL_SELECTED_IMAGES", globalImages);
                    // Request code 1 is the code onActivityResult handles.
                    startActivityForResult(gridIntent, 1);
                }
            }
        });

        View noAccessView = findViewById(R.id.no_access);
        View settingsButton = noAccessView.findViewById(R.id.go_to_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The app details screen opens only when the Wi-Fi settings intent resolves.
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });
        // The settings button is styled like the Done button.
        brandingInfo.updateButtonStyling((Button)settingsButton, this);
    }

    /**
     * Outside the SDK flow, sums the picks of every other bucket: with {A:[a1,a2], B:[b1]} and
     * bucketName A the result is 1. In the SDK flow each entry of the source map is scored by
     * getExternalCountForImage and the scores are added.
     */
    private int getExternalImageCount(String bucketName)
    {
        int count = 0;

        if(fromSdkAddPhotos)
        {
            count = getExternalImageCountForSDKAddPhotos(bucketName);
        }
        else
        {
            for(String bucketNameKey: selectedImagesMap.keySet())
            {
                if(bucketNameKey.equals(bucketName))
                {
                    continue;
                }

                count += selectedImagesMap.get(bucketNameKey).size();
            }
        }

        return count;
    }

    private int getExternalImageCountForSDKAddPhotos(String bucketName)
    {
        int count = 0;

        if(imageSourcesMap != null)
        {
            for (String imageKey : imageSourcesMap.keySet())
            {
                count += getExternalCountForImage(imageKey, bucketName);
            }
        }

        return count;
    }

    /**
     * Scores one source-map entry against the album about to be opened. An image inside this
     * album, or one picked in pretag, scores 0 only when its source equals the album's source and
     * 1 otherwise, MULTIPLE included; e.g. a LOCAL image in folder Camera scores 0 for Camera,
     * while a PRETAG image in that folder scores 1.
     */
    private int getExternalCountForImage(String key, String bucketName)
    {
        // Folder albums are scored against LOCAL, the pretagphotos bucket against PRETAG.
        ImageSource desiredSource = ImageSource.LOCAL;

        if(bucketName.equals("pretagphotos"))
        {
            desiredSource = ImageSource.PRETAG;
        }

        ImageSource currentSource = imageSourcesMap.get(key);

        if(doesImageBelongToAlbum(key, bucketName))
        {
            if (currentSource == ImageSource.MULTIPLE)
            {
                return 1;
            }
            else if (currentSource != desiredSource)
            {
                return 1;
            }
        }
        else if(isImageSelectedInPretag(key))
        {
            if (currentSource == ImageSource.MULTIPLE)
            {
                return 1;
            }
            else if (currentSource != desiredSource)
            {
                return 1;
            }
        }
        else
        {
            return desiredSource == ImageSource.MULTIPLE ? 2 : 1;
        }

        return 0;
    }

    /**
     * Without read permission the list is swapped for the no-access panel, whose text inserts the
     * app name into the allow_access format; otherwise the list is shown again, so returning after
     * a grant restores it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        View listView = findViewById(R.id.galleryList);
        View noAccessView = findViewById(R.id.no_access);
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
        {
            String allow_access = String.format(getResources().getString(R.string.allow_access), getResources().getString(R.string.app_name));
            ((TextView)noAccessView.findViewById(R.id.allow_access_text)).setText(allow_access);
            listView.setVisibility(View.GONE);
            noAccessView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noAccessView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 3 differs from RESULT_OK (-1) and RESULT_CANCELED (0); in the SDK flow
        // listeners also receive a broadcast flagged as a user cancel.
        setResult(3);
        if(fromSdkAddPhotos)
        {
            Intent intent = new Intent("ALBUMS_ACTION_PHOTOS_SELECTED");
            intent.putExtra("EXTRA_USER_CANCELLED",true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    /**
     * True only when the list equals the current getGlobals result element by element in the same
     * order; the size comparison is a quick exit before the full equals.
     */
    private boolean imageListMatchesGlobal(ArrayList<String> imageList)
    {
        ArrayList<String> copy = getGlobals();
        if(copy.size() != imageList.size())
        {
            return false;
        }

        return copy.equals(imageList);
    }

    /**
     * Removes each path in disableList from every bucket's list in place and drops buckets left
     * empty. When disableList equals the current globals it does nothing: if a single-image grid
     * returned no picks, globals still match the snapshot taken before the result, so the earlier
     * pick survives.
     */
    public void updateSelected(ArrayList<String> disableList)
    {
        if(imageListMatchesGlobal(disableList))
        {
            return;
        }

        Map<String, ArrayList<String>> updatedMap = new HashMap<String, ArrayList<String>>();
        for(String key: selectedImagesMap.keySet())
        {
            ArrayList<String> selectedImages = selectedImagesMap.get(key);

            for(String disableImage: disableList)
            {
                if(selectedImages.contains(disableImage))
                {
                    // remove deletes only the first occurrence of the path.
                    selectedImages.remove(disableImage);
                }
            }

            if(!selectedImages.isEmpty())
            {
                updatedMap.put(key, selectedImages);
            }
        }

        // The map is replaced, but the surviving lists are the same objects edited above.
        selectedImagesMap = updatedMap;
    }

    /**
     * Copies every bucket's list first so that subtracting locked images leaves selectedImagesMap
     * untouched, then flattens what remains; e.g. picks {A:[a1,a2]} with locked {A:[a2]} give
     * [a1]. The order follows the map's key iteration.
     */
    public ArrayList<String> getGlobals()
    {
        Map<String, ArrayList<String>> globalsMap = new HashMap<String, ArrayList<String>>();
        for(String key: selectedImagesMap.keySet())
        {
            ArrayList<String> values = new ArrayList<String>();
            for(String value: selectedImagesMap.get(key))
            {
                values.add(value);
            }
            globalsMap.put(key, values);
        }

        for(String key: usedImagesMap.keySet())
        {
            // Locked paths are subtracted only within the bucket of the same name.
            if(globalsMap.containsKey(key))
            {
                for(String value: usedImagesMap.get(key))
                {
                    if (globalsMap.get(key).contains(value))
                    {
                        ArrayList<String> copy = globalsMap.get(key);
                        copy.remove(value);
                        globalsMap.put(key, copy);
                    }
                }
            }
        }

        ArrayList<String> globalsList = new ArrayList<String>();
        if(!globalsMap.isEmpty())
        {
            for (String key : globalsMap.keySet())
            {
                globalsList.addAll(globalsMap.get(key));
            }
        }

        return globalsList;
    }

    /**
     * globalImages ends up true exactly when at least one picked image is not locked.
     */
    public void updateGlobal()
    {
        ArrayList<String> tempImages = getGlobals();
        if(tempImages.isEmpty())
        {
            globalImages = false;
        }
        else
        {
            globalImages = true;
        }
    }

    /**
     * Rebuilds the source map from the paths now in selectedImagesMap, each looked up in the old
     * map; entries no longer picked are dropped. It runs in single-image SDK mode after
     * updateSelected has removed the earlier pick.
     */
    public void filterImageMap()
    {
        HashMap<String, ImageSource> filteredMap = new HashMap<>();

        for(String bucketName: selectedImagesMap.keySet())
        {
            for(String currentImage: selectedImagesMap.get(bucketName))
            {
                filteredMap.put(currentImage, imageSourcesMap.get(currentImage));
            }
        }

        imageSourcesMap = filteredMap;
    }

    /**
     * Handles grid results (request code 1); whatever the codes, it clears the tap guard and
     * refreshes the Done button at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        isCurrentlyLoadingAlbum = false;

        if (requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // tempImages is taken before the new picks are merged, so it holds only the
                // earlier selection.
                ArrayList<String> imageList = data.getStringArrayListExtra("ImagesToUpload");
                boolean globalsChanged = data.getBooleanExtra("EXTRA_GLOBAL_SELECTED_IMAGES", false);
                ArrayList<String> tempImages = getGlobals();

                if(imageList != null)
                {
                    addSelectedImages(data.getStringExtra("bucketname"), imageList);
                }

                // Single-image mode: if the grid reports no change to globals while earlier picks
                // exist, those earlier picks are removed, e.g. a1 picked in A and then b1 in B
                // gives tempImages [a1], and updateSelected leaves {B:[b1]}.
                if (!globalsChanged && globalImages && maxImageCount == 1)
                {
                    updateSelected(tempImages);
                    // Cleared here and then recomputed by updateGlobal from what is left.
                    globalImages = false;
                }

                updateGlobal();

                // SDK flow: in single-image mode the source map is first cut to the remaining
                // selection, then broadcast, and the activity closes with RESULT_OK without
                // opening callingClass.
                if(fromSdkAddPhotos)
                {
                    if(maxImageCount == 1)
                    {
                        filterImageMap();
                    }

                    Intent intent = new Intent("ALBUMS_ACTION_PHOTOS_SELECTED");
                    intent.putExtra("ImagesToUpload", imageSourcesMap);
                    LocalBroadcastManager.getInstance(FFAlbumsViewActivity.this).sendBroadcast(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else if(callingClass != null)
                {
                    finishWithSelection();
                }
            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
                // A cancelled grid that still sends extras merges its picks and applies the same
                // single-image rule but closes nothing; a cancel without data changes nothing.
                if(data != null && data.getExtras() != null)
                {
                    ArrayList<String> imageList = data.getStringArrayListExtra("ImagesToUpload");
                    boolean globalsChanged = data.getBooleanExtra("EXTRA_GLOBAL_SELECTED_IMAGES", false);
                    ArrayList<String> tempImages = getGlobals();

                    if(imageList != null)
                    {
                        addSelectedImages(data.getStringExtra("bucketname"), imageList);
                    }

                    if (!globalsChanged && globalImages && maxImageCount == 1)
                    {
                        updateSelected(tempImages);
                        globalImages = false;
                    }

                    updateGlobal();

                    if(fromSdkAddPhotos && maxImageCount == 1)
                    {
                        filterImageMap();
                    }
                }
            }
        }

        updateDoneButton();
    }

    /**
     * When the activity is recreated from saved state and read permission is no longer granted, it
     * closes.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    /**
     * Merges one album's returned picks into the selection; a null or blank bucket name is taken
     * as the pretagphotos bucket. Outside the SDK flow the bucket's list is simply replaced by
     * imageList, or removed when imageList is empty.
     */
    private void addSelectedImages(String bucketName, ArrayList<String> imageList) {

        if(bucketName == null || bucketName.trim().equals(""))
            bucketName = "pretagphotos";

        if(fromSdkAddPhotos)
        {

            // In the SDK flow a folder album stands for LOCAL and pretagphotos for PRETAG.
            ImageSource desiredImageSource = ImageSource.LOCAL;
            if(bucketName.equals("pretagphotos"))
                desiredImageSource = ImageSource.PRETAG;

            if(imageSourcesMap == null)
                imageSourcesMap = new HashMap<>();

            // Candidates are the returned picks plus every known image in this album, and for
            // pretagphotos every PRETAG or MULTIPLE image, so images the grid no longer returns
            // are also visited.
            HashSet<String> imagesToProcess = new HashSet<>(imageList);

            for(String keyFile: imageSourcesMap.keySet())
            {

                if(doesImageBelongToAlbum(keyFile, bucketName))
                    imagesToProcess.add(keyFile);

                if(bucketName.equals("pretagphotos")
                        && (imageSourcesMap.get(keyFile) == ImageSource.PRETAG
                            || imageSourcesMap.get(keyFile) == ImageSource.MULTIPLE))
                {
                    imagesToProcess.add(keyFile);

                }
            }


            ImageSource source = ImageSource.UNDEFINED;
            // New images take the album's source; known ones not returned lose it through
            // removeSource when they hold exactly that source or MULTIPLE; returned ones gain it
            // through addSource; any other keeps its source.
            for(String currentFile : imagesToProcess)
            {
                if(!imageSourcesMap.keySet().contains(currentFile))
                {
                    source = desiredImageSource;
                }
                else if(imageSourcesMap.keySet().contains(currentFile) && imageSourcesMap.get(currentFile) == desiredImageSource && !imageList.contains(currentFile))
                {
                    source = imageSourcesMap.get(currentFile).removeSource(desiredImageSource);
                    //remove
                }
                else if(imageSourcesMap.get(currentFile) == ImageSource.MULTIPLE && !imageList.contains(currentFile))
                {
                    source = imageSourcesMap.get(currentFile).removeSource(desiredImageSource);
                    //remove
                }
                else if(imageList.contains(currentFile))
                {
                    source = imageSourcesMap.get(currentFile).addSource(desiredImageSource);
                }
                else
                {
                    source = imageSourcesMap.get(currentFile);
                }

                // An UNDEFINED result removes the image from the map; any other result is stored.
                if(source == ImageSource.UNDEFINED)
                {
                    imageSourcesMap.remove(currentFile);
                }
                else
                {
                    imageSourcesMap.put(currentFile, source);
                }
            }

            // selectedImagesMap is then rebuilt from the updated source map, which scans the media
            // store again.
            fromSDKSetupSelectedImagesInformations(imageSourcesMap);
        }
        else
        {
            // The old list is removed first; a new one is stored only when it is non-empty, so an
            // empty return clears the bucket.
            if(selectedImagesMap.containsKey(bucketName))
            {
                selectedImagesMap.remove(bucketName);
            }

            if(imageList != null && imageList.size() > 0)
            {
                selectedImagesMap.put(bucketName, imageList);
            }
        }
    }

    /**
     * Compares the image's parent folder name with the bucket name, ignoring case, splitting on
     * both / and \; e.g. "/sdcard/DCIM/Camera/x.jpg" matches "camera". A path without any
     * separator falls back to a substring test.
     */
    private boolean doesImageBelongToAlbum(String imagePath, String bucketName)
    {
        String[] pathParts = imagePath.split("[/\\\\]");
        if (pathParts != null && pathParts.length > 1)
            return pathParts[pathParts.length - 2].toLowerCase().equals(bucketName.toLowerCase());
        else
            return imagePath.toLowerCase().contains(bucketName.toLowerCase());
    }

    /**
     * True when the image's recorded source is PRETAG or MULTIPLE; false when there is no source
     * map or it is empty.
     */
    private boolean isImageSelectedInPretag(String imagePath) {
        if(imageSourcesMap != null && imageSourcesMap.size() != 0)
        {
            ImageSource source = imageSourcesMap.get(imagePath);
            return (source == ImageSource.MULTIPLE || source == ImageSource.PRETAG);
        }
        else
        {
            return false;
        }
    }

    /**
     * Flattens every bucket's list into one new list in map key order, running the filter on each
     * bucket's list when asked.
     */
    private ArrayList<String> getAllSelectedImages(boolean filterAlreadyUploaded) {
        ArrayList<String> imageList = new ArrayList<String>();
        for(String key : selectedImagesMap.keySet())
        {
            ArrayList<String> temp = selectedImagesMap.get(key);
            if(filterAlreadyUploaded)
                temp = filterImagesAlreadyUploaded(temp);

            imageList.addAll(temp);
        }

        return imageList;
    }

    private ArrayList<String> filterImagesAlreadyUploaded(ArrayList<String> tempSelected) {
        ArrayList<String> nonUploadedImages = new ArrayList<String>();

        for(String imageFile : tempSelected)
        {
            nonUploadedImages.add(imageFile);

        }

        return nonUploadedImages;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Reloads the albums each time the activity comes forward, but only with read permission or
     * below API 16; the storage state "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        boolean hasSDCard = Environment.getExternalStorageState().equals("mounted");

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            if (hasSDCard) {
                // Cleared first so repeated resumes do not add duplicate rows.
                mAlbumsModel.clear();
                sContentResolver = FFAlbumsViewActivity.this.getContentResolver();
                Cursor imagesCursor = sContentResolver.query(IMAGES_URI, PROJECTION_BUCKET_IMAGES,
                        IMAGES_BUCKET_GROUP_BY, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE");
                Cursor videosCursor = null;

                try {
                    // Albums are keyed by bucket id; each video below adds one to its bucket's
                    // album in the same map.
                    LinkedHashMap<String, AlbumsModel> albums = getAlbums(sContentResolver);
                    // Image albums come first, already in bucket-name order from getAlbums.
                    mAlbumsModel.addAll(albums.values());

                    // videos are only listed when not called from the SDK
                    if(!fromSdkAddPhotos)
                    {
                        videosCursor = sContentResolver.query(VIDEOS_URI, PROJECTION_BUCKET_VIDEOS,
                                VIDEOS_BUCKET_GROUP_BY, null, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE");
                        // moveToFirst is guarded by getCount, so the do-while runs only on a
                        // non-empty cursor; rows without a DATA path are skipped.
                        if (videosCursor != null && videosCursor.getCount() > 0) {
                            videosCursor.moveToFirst();
                            do {
                                int bucketColumn = videosCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                                String data = videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                                if (data != null) {
                                    String albumName = videosCursor.getString(bucketColumn);
                                    String bucketId = videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                                    // A bucket id not seen before becomes a new album with count 1
                                    // and this video as cover; putting it in the map makes later
                                    // videos of that bucket increment it.
                                    if (!albums.containsKey(bucketId)) {
                                        AlbumsModel model = new AlbumsModel(albumName, data, 1);
                                        mAlbumsModel.add(model);
                                        albums.put(bucketId, model);
                                    } else {
                                        AlbumsModel model = albums.get(bucketId);
                                        model.setCount(model.getCount() + 1);
                                    }
                                }
                            } while (videosCursor.moveToNext());
                        }
                    }

                    // With no album rows the empty message differs between the kiosk flow and the
                    // user or pretag flows.
                    if (mAlbumsModel.size() <= 0) {
                        TextView noImagesText = findViewById(R.id.no_images_textview);
                        noImagesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_no_media, 0, 0);
                        if (!fromTaggedImageActivity && !fromSdkAddPhotos) { //kiosk
                            noImagesText.setText(R.string.no_images_alert_kiosk);
                        } else //user app or pretag
                        {
                            noImagesText.setText(R.string.no_images_alert);
                        }
                        noImagesText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Query failures are only logged; both cursors are closed in finally whatever
                    // happens.
                    e.printStackTrace();
                } finally {
                    if (imagesCursor != null) {
                        try {
                            imagesCursor.close();
                        } catch (Exception e1) {
                        }
                    }

                    if (videosCursor != null) {
                        try {
                            videosCursor.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            } else {
                // Without mounted storage only the no-storage message is shown.
                TextView noImagesText = findViewById(R.id.no_images_textview);
                noImagesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_no_sdcard, 0, 0);
                noImagesText.setText(R.string.no_sdcard_alert);
                noImagesText.setVisibility(View.VISIBLE);
            }

            // The adapter shares mAlbumsModel, so clearing and refilling it in place is enough; it
            // is notified of every refill, an empty one too.
            if (mAlbumsModel != null){
                albumsViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks every image row in bucket-name order and keeps the first row seen for each bucket id,
     * so the LinkedHashMap's insertion order is the display order and that row's path is the album
     * cover. Each new bucket costs one extra getCount query for its size. A failure is logged and
     * the albums gathered so far are returned.
     */
    public static LinkedHashMap<String, AlbumsModel> getAlbums(ContentResolver contentResolver)
    {
        LinkedHashMap<String, AlbumsModel> albums = new LinkedHashMap<String, AlbumsModel>();

        final Uri allImagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA };
        // try-with-resources closes the cursor on every exit.
        try (Cursor cursor = contentResolver.query(allImagesUri, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE"))
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst()) {
                    int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    do {
                        String bucketId = cursor.getString(bucketIdColumn);
                        String albumName = cursor.getString(bucketColumn);

                        String data = cursor.getString(dataColumn);
                        if (!albums.containsKey(bucketId)) {
                            int count = getCount(contentResolver, allImagesUri, bucketId);
                            albums.put(bucketId, new AlbumsModel(albumName, data, count));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return albums;
    }

    /**
     * Counts rows whose bucket id equals bucketId through a bound selection argument; a null or
     * empty cursor gives 0. The projection is null, so every column is requested only to count
     * rows.
     */
    private static int getCount(ContentResolver contentResolver, Uri imagesUri, String bucketId) {
        int count = 0;

        final String whereCondition = MediaStore.Images.Media.BUCKET_ID + "=?";
        final String sortOrder = null;
        final String[] queryValues = { bucketId };

        try (Cursor cursor = contentResolver.query(imagesUri, null, whereCondition, queryValues, sortOrder)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
            }
        }

        return count;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back, sending the same result and cancel broadcast.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans the media store to file each locked path under its bucket name in usedImagesMap; it
     * does nothing without read permission or with an empty list. The set removes duplicates, each
     * path leaves the set once matched so it lands in one bucket only, and the scan stops as soon
     * as the set is empty.
     */
    private void setupUsedImageInformation(ArrayList<String> usedImages)
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        if(usedImages == null || usedImages.size() == 0)
        {
            return;
        }

        HashSet<String> usedImagesList = new HashSet<>(usedImages);

        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
        // exclude the kiosk's own album unless called from the SDK
        String[] selectionArgs = {"Fujifilm Kiosk"};
        // The "<>?" placeholder is bound to the excluded bucket name in selectionArgs.
        String selection = "( "+ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+ " <>? )";
        if(fromSdkAddPhotos)
        {
            selection = null;
            selectionArgs = null;
        }

        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String data, bucketName;
                do
                {
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    if(usedImagesList.contains(data))
                    {
                        if(usedImagesMap.containsKey(bucketName))
                        {
                            ArrayList<String> imageList = usedImagesMap.get(bucketName);
                            imageList.add(data);
                        }
                        else
                        {
                            ArrayList<String> imageList = new ArrayList<String>();
                            imageList.add(data);
                            usedImagesMap.put(bucketName, imageList);
                        }

                        usedImagesList.remove(data);
                    }

                    if(usedImagesList.isEmpty())
                    {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e1)
                {
                }
            }
        }

        // Paths the media store did not contain are handed to the pretag helper.
        if(!usedImagesList.isEmpty())
        {
            setupUsedImagesInformationForPreTags(usedImagesList);
        }
    }

    private void setupUsedImagesInformationForPreTags(HashSet<String> usedImagesList) {
    }

    /**
     * Same scan as setupUsedImageInformation but fills selectedImagesMap; e.g. a path in bucket
     * Camera gives {Camera:[that path]}, with the scan ending once every given path is found.
     */
    private void setupSelectedImageInformation(ArrayList<String> imageList)
    {
        if(imageList == null || imageList.size() == 0)
        {
            return;
        }

        HashSet<String> usedImagesList = new HashSet<>(imageList);
        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
        // exclude the kiosk's own album unless called from the SDK
        String[] selectionArgs = {"Fujifilm Kiosk"};
        String selection = "( " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " <>? )";
        if(fromSdkAddPhotos)
        {
            selection = null;
            selectionArgs = null;
        }

        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);


        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String data, bucketName;
                do
                {
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    if(usedImagesList.contains(data))
                    {
                        if(selectedImagesMap.containsKey(bucketName))
                        {
                            ArrayList<String> bucketImages = selectedImagesMap.get(bucketName);
                            bucketImages.add(data);
                        }
                        else
                        {
                            ArrayList<String> bucketImages = new ArrayList<String>();
                            bucketImages.add(data);
                            selectedImagesMap.put(bucketName, bucketImages);
                        }

                        usedImagesList.remove(data);
                    }

                    if(usedImagesList.isEmpty())
                    {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e1) {
                }
            }
        }

        // Paths not found in the media store go to the pretag helper.
        if(!usedImagesList.isEmpty())
        {
            setupSelectedImagesInformationForPreTags(usedImagesList);
        }
    }

    /**
     * Rebuilds selectedImagesMap from a source map by scanning the whole media store with no early
     * stop. Every matched image creates its bucket entry, but its path is added only for LOCAL or
     * MULTIPLE sources, so PRETAG-only images can leave an empty list. Without read permission it
     * returns before clearing, leaving the previous map in place.
     */
    private void fromSDKSetupSelectedImagesInformations(HashMap<String, ImageSource> imageSourcesMap)
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        selectedImagesMap = new HashMap<>();

        if(imageSourcesMap != null && imageSourcesMap.size() != 0)
        {
            final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
            // exclude the kiosk's own album unless called from the SDK
            String[] selectionArgs = {"Fujifilm Kiosk"};
            String selection = "( " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " <>? )";
            if(fromSdkAddPhotos)
            {
                selection = null;
                selectionArgs = null;
            }

            Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);


            try
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    String data, bucketName;
                    int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int bucketIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    do
                    {
                        data = cursor.getString(dataIdx);
                        bucketName = cursor.getString(bucketIndex);

                        // the map's keys store single quotes as %QUOT%
                        String modifiedData = data.replaceAll("'","%QUOT%");
                        // The raw path, not the escaped key, is what goes into the bucket list.
                        if(imageSourcesMap.containsKey(modifiedData))
                        {
                            ArrayList<String> imageList = new ArrayList<String>();
                            if(selectedImagesMap.containsKey(bucketName))
                            {
                                imageList = selectedImagesMap.get(bucketName);
                            }

                            ImageSource currentSource = imageSourcesMap.get(modifiedData);
                            if(currentSource == ImageSource.MULTIPLE || currentSource == ImageSource.LOCAL)
                            {
                                imageList.add(data);
                            }

                            selectedImagesMap.put(bucketName,imageList);
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    try
                    {
                        cursor.close();
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }

            fromSDKSetupSelectedPretagImagesInformations(imageSourcesMap);
        }
    }

    private void fromSDKSetupSelectedPretagImagesInformations(HashMap<String, ImageSource> imageSourcesMap) {
    }

    private void setupSelectedImagesInformationForPreTags(HashSet<String> usedImagesList)
    {
    }

    /**
     * Enabled when any bucket holds a pick or the caller asked for an always-enabled button.
     */
    private void updateDoneButton()
    {
        if(!hasSelectedImages() && !alwaysEnableDoneButton)
        {
            mDoneBtn.setEnabled(false);
        }
        else
        {
            mDoneBtn.setEnabled(true);
        }
    }

    /**
     * Buckets with empty lists do not count as a selection.
     */
    private boolean hasSelectedImages()
    {
        if(selectedImagesMap == null || selectedImagesMap.size() == 0)
        {
            return false;
        }

        for(String albumName: selectedImagesMap.keySet())
        {
           if(selectedImagesMap.get(albumName).size() > 0)
                return true;
        }

        return false;
    }

    /**
     * Sums the file sizes in bytes; File.length returns 0 for a missing file, so such paths add
     * nothing.
     */
    private long getTotalSize(ArrayList<String> images) {
        long totalSize = 0;
        if(images != null && images.size()!=0)
        {
            for (String file : images) {
                File imageFile = new File(file);
                totalSize += imageFile.length();

            }
        }
        return totalSize;
    }

    /**
     * SDK mode broadcasts the current source map and closes without setting a result; a calling
     * class gets the selection as the result, as after a confirmed grid.
     */
    public void doneClicked(View view) {
        // Here the source map is broadcast as it stands, with no single-image filtering as on the
        // grid result path.
        if(fromSdkAddPhotos)
        {
            Intent intent = new Intent("ALBUMS_ACTION_PHOTOS_SELECTED");
            intent.putExtra("ImagesToUpload", imageSourcesMap);
            LocalBroadcastManager.getInstance(FFAlbumsViewActivity.this).sendBroadcast(intent);
            finish();
        }
        else if(callingClass != null)
        {
            finishWithSelection();
        }
    }

    /**
     * Puts the flattened selection and its total byte size into an intent addressed to
     * callingClass, sets it as the RESULT_OK result and closes; filterAlreadyUploadedImages
     * decides whether the filter step runs.
     */
    private void finishWithSelection() {
        Intent intent = new Intent(this,callingClass);
        ArrayList<String> imageList = getAllSelectedImages(filterAlreadyUploadedImages);
        intent.putExtra("ImagesToUpload",imageList);
        intent.putExtra("totalSize",getTotalSize(imageList));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
