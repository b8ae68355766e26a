/*
 * Bridges React Native to the photo editor. present stores the JavaScript config in static fields,
 * builds a settings list from it and launches the editor activity for a result. onActivityResult
 * turns that activity's outcome into the value that resolves the stored promise.
 * createPesdkSettingsList reads _isSubscriber and configMap, so present must assign both before
 * calling it. Editor output is first gathered as JSON, then converted recursively by
 * convertJsonToArray and convertJsonToMap into the bridge's writable types. Only one promise is
 * held at a time, so a new present call replaces the earlier promise.
 */
package ly.img.react_native.pesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.IMGLY;
import ly.img.android.PESDK;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic;
import ly.img.android.pesdk.assets.font.basic.FontPackBasic;
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic;
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic;
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons;
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.react_native.pesdk.effects.CustomFilterPack;
import ly.img.react_native.pesdk.effects.CustomFontPack;
import ly.img.react_native.pesdk.effects.CustomFramePack;
import ly.img.react_native.pesdk.effects.CustomOverlayPack;
import ly.img.react_native.pesdk.effects.CustomStickerPackEmoticons;
import ly.img.react_native.pesdk.effects.CustomStickerPackShapes;
import ly.img.react_native.pesdk.view.CustomAdjustOption;
import ly.img.react_native.pesdk.view.CustomEventTracker;
import ly.img.react_native.pesdk.view.CustomFocusOption;
import ly.img.react_native.pesdk.view.CustomTextDesignItem;
import ly.img.react_native.pesdk.view.CustomToolItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this module as an activity event listener, so every activity result in
 * the React context reaches onActivityResult, not only the editor's; the request and result codes
 * decide which ones it acts on.
 */
public class RNPhotoEditorSDKModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Set from the config in present; in createPesdkSettingsList, true selects the basic asset
     * packs and false selects the custom packs, wrapped options and custom tool items.
     */
    public static boolean _isSubscriber;
    public static boolean _isCameOnSubscription = false;
    /**
     * Together with _flagTooltip, read through getTrialFlag, which is true only when both flags
     * are set.
     */
    public static boolean _flagFreeTrial = false;
    public static boolean _flagTooltip = false;
    /**
     * Request code passed when starting the editor; onActivityResult requires it for the OK,
     * cancel and discard branches.
     */
    public static int PESDK_RESULT = 11;
    /**
     * Result code matched in onActivityResult without checking the request code, unlike the other
     * branches.
     */
    public static int RESULT_SUBSCRIBE_PHOTO = 12;
    public static int RESULT_DISCARD = 36;
    private static final String TAG = "IMGLY_REACT_NATIVE";
    private static final String NAME = "RNPhotoEditorSDK";
    /**
     * Key strings for the result JSON object built in onActivityResult.
     */
    private static final String ID = "id";
    private static final String FILENAME = "fileName";
    private static final String TYPE = "type";
    private static final String MIME_TYPE = "mime";
    private static final String FILE_SIZE = "fileSize";
    private static final String URI = "uri";
    /**
     * Assigned in present from the config's "alertPromptInfo" map and exposed as a public static.
     */
    public static ReadableMap alertPromptInfo;
    /**
     * Promise from the latest present call, resolved by whichever onActivityResult branch matches.
     */
    private Promise _promise;
    private static final String FULLFILEPATH = "fullFilePath";

    /**
     * Each array is assigned in present from the "list" array of its matching nix* map in the
     * config.
     */
    public static ReadableArray filterConfig;
    public static ReadableArray adjustConfig;
    public static ReadableArray focusConfig;
    public static ReadableArray stickerConfig;
    public static ReadableArray textConfig;
    public static ReadableArray textDesignConfig;
    public static ReadableArray overlayConfig;
    public static ReadableArray frameConfig;
    /**
     * Whole config from the latest present call; createPesdkSettingsList reads its "transform" map
     * to build the crop aspects.
     */
    public static ReadableMap configMap;



    RNPhotoEditorSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration, the editor's result would never reach onActivityResult and
        // the promise would not be resolved.
        getReactApplicationContext().addActivityEventListener(this);
    }

    @NonNull
    @Override
    public String getName() {
        // Name under which the module is exposed to JavaScript.
        return NAME;
    }

    /**
     * Builds the editor settings in two stages. First it chooses asset packs and tool entries
     * based on _isSubscriber. Then it rebuilds the crop aspects from configMap's transform
     * section, whatever the subscription state. For example, transform items
     * [{name:"Square",width:1,height:1},{name:"Wide",width:16,height:9}] with both buttons enabled
     * give the aspect list reset, free crop, aspect_1_1 (square label), aspect_16_9.
     */
    private PhotoEditorSettingsList createPesdkSettingsList() {
        PhotoEditorSettingsList pesdkSettingsList = new PhotoEditorSettingsList(false);
        // The event tracker is attached before the branch, so both subscriber and non-subscriber
        // settings carry it.
        pesdkSettingsList.setEventTracker(new CustomEventTracker("tracker"));
        if (_isSubscriber) {
            pesdkSettingsList.getSettingsModel(UiConfigFilter.class).setFilterList(FilterPackBasic.getFilterPack());
            pesdkSettingsList.getSettingsModel(UiConfigText.class).setFontList(FontPackBasic.getFontPack());
            pesdkSettingsList.getSettingsModel(UiConfigFrame.class).setFrameList(FramePackBasic.getFramePack());
            pesdkSettingsList.getSettingsModel(UiConfigOverlay.class).setOverlayList(OverlayPackBasic.getOverlayPack());
            pesdkSettingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(StickerPackEmoticons.getStickerCategory(), StickerPackShapes.getStickerCategory());
        } else {
            pesdkSettingsList.getSettingsModel(UiConfigFilter.class).setFilterList(CustomFilterPack.getFilterPack());
            pesdkSettingsList.getSettingsModel(UiConfigFrame.class).setFrameList(CustomFramePack.getFramePack());
            pesdkSettingsList.getSettingsModel(UiConfigOverlay.class).setOverlayList(CustomOverlayPack.getOverlayPack());
            pesdkSettingsList.getSettingsModel(UiConfigText.class).setFontList(CustomFontPack.getFontPack());
            pesdkSettingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(CustomStickerPackEmoticons.getStickerCategory(), CustomStickerPackShapes.getStickerCategory());
            //Adjustment
            UiConfigAdjustment adjustSettings = pesdkSettingsList.getSettingsModel(UiConfigAdjustment.class);
            // Each default adjust option's id, name and thumbnail are copied into a
            // CustomAdjustOption, keeping the default order. The copies then replace the original
            // list.
            DataSourceArrayList<AdjustOption> adjustOptionArrayList = adjustSettings.getOptionList();
            DataSourceArrayList<AdjustOption> adjustOptions = new DataSourceArrayList<>();
            for (int i = 0; i < adjustOptionArrayList.size(); i++) {
                adjustOptions.add(new CustomAdjustOption(adjustOptionArrayList.get(i).getId(), adjustOptionArrayList.get(i).getName(), adjustOptionArrayList.get(i).getThumbnailSource()));
            }
            adjustSettings.setOptionList(adjustOptions);
            UiConfigFocus focusSettings = pesdkSettingsList.getSettingsModel(UiConfigFocus.class);
            DataSourceArrayList<FocusOption> focusOptionArrayList = focusSettings.getOptionList();
            DataSourceArrayList<FocusOption> focusOptions = new DataSourceArrayList<>();
            for (int i = 0; i < focusOptionArrayList.size(); i++) {
                // Only the id of each default focus option is carried into its CustomFocusOption.
                focusOptions.add(new CustomFocusOption(focusOptionArrayList.get(i).getId()));
            }
            focusSettings.setOptionList(focusOptions);
            UiConfigTextDesign textDesignSettings = pesdkSettingsList.getSettingsModel(UiConfigTextDesign.class);
            DataSourceIdItemList<TextDesignItem> textDesignArrayList = textDesignSettings.getTextDesignList();
            DataSourceIdItemList<TextDesignItem> textDesignOptions = new DataSourceIdItemList<>();
            for (int i = 0; i < textDesignArrayList.size(); i++) {
                // Text designs are rebuilt the same way as adjust options, keeping each item's id,
                // name and thumbnail.
                textDesignOptions.add(new CustomTextDesignItem(textDesignArrayList.get(i).getId(), textDesignArrayList.get(i).getName(), textDesignArrayList.get(i).getThumbnailSource()));
            }
            textDesignSettings.setTextDesignList(textDesignOptions);
            // The transform entry stays a plain ToolItem while the other eight use CustomToolItem.
            // The order of the arguments is the order of the main menu tools.
            pesdkSettingsList.getSettingsModel(UiConfigMainMenu.class)
                    .setToolList(
                            new ToolItem("imgly_tool_transform", R.string.pesdk_transform_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_transform)),
                            new CustomToolItem("imgly_tool_filter", R.string.pesdk_filter_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_filters)),
                            new CustomToolItem("imgly_tool_adjustment", R.string.pesdk_adjustments_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_adjust)),
                            new CustomToolItem("imgly_tool_focus", R.string.pesdk_focus_title_name, ImageSource.create(R.drawable.imgly_icon_tool_focus)),
                            new CustomToolItem("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_sticker)),
                            new CustomToolItem("imgly_tool_text",
                                    R.string.pesdk_text_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_text)),
                            new CustomToolItem("imgly_tool_text_design", R.string.pesdk_textDesign_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_text_design)),
                            new CustomToolItem("imgly_tool_overlay", R.string.pesdk_overlay_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_overlay)),
                            new CustomToolItem("imgly_tool_frame_replacement", R.string.pesdk_frame_title_name, ImageSource
                                    .create(R.drawable.imgly_icon_tool_frame))
                    );
        }
        AssetConfig assetConfig = pesdkSettingsList.getConfig();
        // Clearing the crop aspect assets means only the ratios added in the loop below exist as
        // assets.
        assetConfig.getAssetMap(CropAspectAsset.class).clear();
        UiConfigAspect aspectSettings = pesdkSettingsList.getSettingsModel(UiConfigAspect.class);
        ArrayList<CropAspectItem> aspectOptions = new ArrayList<>();
        CropResetItem resetItem = new CropResetItem();
        // The reset item is added first when enabled, ahead of free crop and the configured
        // ratios.
        if (configMap.getMap("transform").getBoolean("showResetButton")) {
            aspectOptions.add(resetItem);
        }
        if (configMap.getMap("transform").getBoolean("allowFreeCrop")) {
            // Free crop uses its own id and icon and is not added to the asset map, unlike the
            // fixed ratios below.
            CropAspectItem freeItem = new CropAspectItem("my_crop_free", R.string.pesdk_transform_button_freeCrop, ImageSource
                    .create(R.drawable.imgly_icon_custom_crop));
            aspectOptions.add(freeItem);
        }
        // Each item must provide a name, width and height. The transform map and its items array
        // are fetched again on every read, rather than held in a local variable.
        for (int i = 0; i < configMap.getMap("transform").getArray("items").size(); i++) {
            String title = configMap.getMap("transform").getArray("items").getMap(i).getString("name");
            int width = configMap.getMap("transform").getArray("items").getMap(i).getInt("width");
            int height = configMap.getMap("transform").getArray("items").getMap(i).getInt("height");
            // The id comes from the ratio, not the name; width 4 and height 3 give "aspect_4_3".
            // Two items with the same width and height therefore share one id.
            String id = "aspect_" + width + "_" + height;
            // The asset is registered under the same id as the aspect item that follows, which
            // ties the menu entry to the stored ratio.
            assetConfig.getAssetMap(CropAspectAsset.class).add(new CropAspectAsset(id, width, height, false));
            // The match is exact and case-sensitive, so only "Square" gets the square-crop label.
            // Any other name, or a null name, gets an item built from the id alone.
            if (title != null && title.equals("Square")) {
                aspectOptions.add(new CropAspectItem(id, R.string.pesdk_transform_button_squareCrop));
            } else {
                aspectOptions.add(new CropAspectItem(id));
            }
        }
        aspectSettings.setAspectList(aspectOptions);

        return pesdkSettingsList;
    }


    @ReactMethod
    public void unlockWithLicense(@NonNull String license) {
        // License data is loaded before authorization is requested; authorize follows the init
        // call.
        PESDK.initSDKWithLicenseData(license);
        IMGLY.authorize();
    }

    /**
     * All static config fields and flags are filled before the settings list is built, because
     * createPesdkSettingsList reads _isSubscriber and configMap.
     */
    @ReactMethod
    public void present(String imagePath, ReadableMap config, String preset, Promise promise) {
        _promise = promise;
        // The parsed image path becomes the editor's load source after the settings list is
        // created.
        Uri uri = Uri.parse(imagePath);
        configMap = config;
        // Each nix* map must be present in the config, because getArray is called on its result
        // directly.
        alertPromptInfo = configMap.getMap("alertPromptInfo");
        filterConfig = configMap.getMap("nixFilter").getArray("list");
        adjustConfig = configMap.getMap("nixAdjust").getArray("list");
        focusConfig = configMap.getMap("nixFocus").getArray("list");
        stickerConfig =  configMap.getMap("nixSticker").getArray("list");
        textConfig = configMap.getMap("nixText").getArray("list");
        textDesignConfig = configMap.getMap("nixTextDesign").getArray("list");
        overlayConfig = configMap.getMap("nixOverlay").getArray("list");
        frameConfig = configMap.getMap("nixFrame").getArray("list");
        _isSubscriber = config.getBoolean("isSubscriber");
        _isCameOnSubscription = config.getBoolean("isCameOnSubscription");
        _flagFreeTrial = config.getBoolean("freeTrial");
        _flagTooltip = config.getBoolean("tooltip");
        final SettingsList pesdkSettingsList = createPesdkSettingsList();
        pesdkSettingsList.getSettingsModel(LoadSettings.class).setSource(uri);
        // The current activity serves both as the builder's context and as the activity that
        // receives the result under PESDK_RESULT.
        new CustomEditorBuilder(getCurrentActivity())
                .setSettingsList(pesdkSettingsList)
                .startActivityForResult(getCurrentActivity(), PESDK_RESULT);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that match none of the four branches leave _promise as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == PESDK_RESULT) {
            EditorSDKResult result = new EditorSDKResult(data);
            JSONObject resultObject = new JSONObject();
            JSONArray newJsonArray = new JSONArray();
            // Mime type and file name are looked up before the URI null check below.
            String mimeType = FileUtils.getMimeType(getCurrentActivity(), result.getResultUri());
            String fileName = FileUtils.getFileName(getCurrentActivity(), result.getResultUri());
            try {
                if (result.getResultUri() != null) {
                    // The result URI is stored under id, uri and fullFilePath, and the mime type
                    // under both mime and type; the second mime put writes the same value again.
                    resultObject.put(ID, result.getResultUri());
                    resultObject.put(FILENAME, fileName);
                    resultObject.put(MIME_TYPE, mimeType);
                    resultObject.put(TYPE, mimeType);
                    resultObject.put(URI, result.getResultUri());
                    resultObject.put(FULLFILEPATH, result.getResultUri());
                    // Java's File.length returns 0 for a path that does not exist. The value is a
                    // long, so the converter later passes it on as a string.
                    resultObject.put(FILE_SIZE, new File(result.getResultUri().getPath()).length());
                    resultObject.put(MIME_TYPE, mimeType);
                }
                Log.d(TAG, "onActivityResult: " + resultObject);
                WritableMap response = Arguments.createMap();
                // The response has the shape {NEW_OUT: [result]}. When the result URI is null, the
                // array holds one empty map.
                newJsonArray.put(resultObject);
                response.putArray("NEW_OUT", convertJsonToArray(newJsonArray));
                _promise.resolve(response);
            } catch (Exception e) {
                // If building or converting the response throws, the stack trace is printed and
                // resolve is not reached.
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_SUBSCRIBE_PHOTO) {
            // The target screen defaults to 1 when the intent lacks the extra. It is sent back as
            // "path" with an action of a single space.
            int targetScreen = data.getIntExtra("targetScreen", 1);
            WritableMap response = Arguments.createMap();
            response.putString("action", " ");
            response.putInt("path", targetScreen);
            _promise.resolve(response);

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == PESDK_RESULT) {
            // A cancelled edit resolves the promise with null, so JavaScript receives no result
            // object.
            _promise.resolve(null);
            EditorSDKResult result = new EditorSDKResult(data);
            Uri oldImageUri = result.getSourceUri();
        } else if (resultCode == RESULT_DISCARD && requestCode == PESDK_RESULT) {
            WritableMap response = Arguments.createMap();
            response.putString("action", " ");
            // A discard resolves with the same shape as the subscribe branch, with path fixed at
            // 0.
            response.putInt("path", 0);
            _promise.resolve(response);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    public static boolean getTrialFlag() {
        // Returns true only when the free-trial and tooltip flags from the last config are both
        // set.
        return (_flagFreeTrial && _flagTooltip);
    }

    /**
     * Converts one JSON object key by key, recursing into nested objects and arrays. Any value
     * that is not a Boolean, Integer, Double or String falls through to toString.
     */
    private static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // Long and Uri values end up here. For example, a fileSize stored as a Long of
                // 2048 becomes the string "2048", and a Uri becomes its string form.
                map.putString(key, value.toString());
            }
        }
        return map;
    }


    /**
     * Mirrors convertJsonToMap for arrays, pushing elements in index order with the same type
     * dispatch. The two methods call each other for nested structures.
     */
    private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                // Values of unhandled types, such as the Long and Uri entries from
                // onActivityResult, are pushed as their string form.
                array.pushString(value.toString());
            }
        }
        return array;
    }

}
