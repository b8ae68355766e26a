/*
 * Bridges a React Native app to the SPA SDK's checkout flow on Android. placeOrder takes options
 * from JS, asks for storage and camera permissions, turns image URIs into FFImage objects and
 * launches checkout with request code SPA_INTENT. While checkout runs, three local broadcast
 * receivers do the side work: one relays SDK analytics to JS as "RNFujifilmSPASDK-analytics"
 * events, one reopens the image picker when the SDK asks for more photos, and one hands the picked
 * images back to the SDK. All of these paths share the stored promise and the preSelectedAssets
 * map, and the receivers are registered only inside placeOrder. onActivityResult unregisters the
 * receivers and settles the promise from the SDK's status code, also emitting a completion event
 * when the order succeeds.
 */
package com.elsadex.spa;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.FujifilmSPA;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as both an activity and a lifecycle listener, so the checkout result for SPA_INTENT
 * reaches onActivityResult here. Holds per-order state (promise, preSelectedAssets,
 * permissionDenied) that each call to placeOrder overwrites.
 */
public class RNFujifilmSPASDKModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {

    private static final String TAG = RNFujifilmSPASDKModule.class.getSimpleName();
    private static final String RNFujifilmSPASDKErrorDomain = "RNFujifilmSPASDKErrorDomain";
    /**
     * Action and extra names for the picker-result broadcast that mImagePickerResultReceiver
     * listens for; public so code outside this class can build a matching Intent.
     */
    public static final String ACTION_IMAGE_PICKER_RESPONSE = "ACTION_IMAGE_PICKER_RESPONSE";
    public static final String EXTRA_IMAGES_FROM_PICKER = "EXTRA_IMAGES_FROM_PICKER";
    /**
     * Request code used when ImagePickerActivity is started; onActivityResult does not branch on
     * it, so that activity's result is not read here.
     */
    public static final int REQUEST_IMAGEPICKER = 0x11;
    private static final String KEY_EVENT = "event";
    private static final String KEY_RESULT = "result";
    private static final String KEY_ATTRIBUTE = "attribute";
    private static final String KEY_VALUE = "value";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ATTRIBUTES = "attributes";
    /**
     * JS event names passed to sendEvent; a JS listener must subscribe through the device event
     * emitter with exactly these strings to receive the payloads.
     */
    private static final String RNFUJIFILMSPASDK_KEY_ANALYTICS = "RNFujifilmSPASDK-analytics";
    private static final String RNFUJIFILMSPASDK_KEY_COMPLETED = "RNFujifilmSPASDK-completed";
    private static final String RNFUJIFILMSPASDK_KEY_CANCELLED = "RNFujifilmSPASDK-cancelled";
    private static final String RNFUJIFILMSPASDK_KEY_ERROR = "RNFujifilmSPASDK-error";
    private static final String RNFUJIFILMSPASDK_KEY_PROGRESS = "RNFujifilmSPASDK-progress";
    // ACTIONS
    private static final String kAnalyticsEventExit=        "exit";
    private static final String kAnalyticsEventPhotoEdited= "photoEdited";
    private static final String kAnalyticsEventContinueShopping="continueShopping";
    private static final String kAnalyticsEventItemAddedToCart="addToCart";
    private static final String kAnalyticsEventItemComposed = "itemComposed";
    private static final String kAnalyticsEventDetailsViewed= "detailsViewed";
    private static final String kAnalyticsEventItemPurchased="itemPurchased";
    private static final String kAnalyticsEventCheckoutStarted="checkoutStarted";
    private static final String kAnalyticsEventOrderComplete= "orderComplete";
    private static final String kAnalyticsEventStoreSearched= "storesSearched";
    private static final String kAnalyticsEventRemovedFromCart="removedFromCart";
    private static final String kAnalyticsEventProductEdited=   "productEdited";
    private static final String kAnalyticsEventStoreFavorited=  "storeFavorited";
    private static final String kAnalyticsEventCartItemCountUpdated="cartItemCountUpdated";
    // Attributes
    private static final String kAnalyticsAttributeStatus="status";
    private static final String kAnalyticsAttributeNumberOfItems="numberOfItems";
    private static final String kAnalyticsAttributeDuration="duration";
    private static final String kAnalyticsAttributeDeliveryType="deliveryType";
    private static final String kAnalyticsAttributePickupLocation=  "pickupLocation";
    private static final String kAnalyticsAttributeFavoritedStoreNumber="favoritedStoreNumber";
    private static final String kAnalyticsAttributeIsPreservedCart="isPreservedCart";
    private static final String kAnalyticsAttributeCartItemCount=   "cartItemCount";
    private static final String kAnalyticsAttributeSearchLatitude=  "searchLatitude";
    private static final String kAnalyticsAttributeSearchLongitude= "searchLongitude";
    private static final String kAnalyticsAttributeSearchZip=   "searchZip";
    private static final String kAnalyticsAttributeSearchRadius=    "searchRadius";
    private static final String kAnalyticsAttributeSearchResultsCount=  "searchResultsCount";
    private static final String kAnalyticsAttributeEntryPoint=  "entryPoint";
    private static final String kAnalyticsAttributeExitMethod=  "exitMethod";
    private static final String kAnalyticsAttributeExitPoint=   "exitPoint";
    private static final String kAnalyticsAttributePromoCode=   "promoCode";
    private static final String kAnalyticsAttributeAddressValidationErrors= "addressValidationErrors";
    private static final String kAnalyticsAttributeItemAdded="itemAdded";
    private static final String kAnalyticsAttributeAddedProductCode="addedProductCode";
    private static final String kAnalyticsAttributeNumberOfDistinctItems="numberOfDistinctItems";
    private static final String kAnalyticsAttributeOrderPaymentType="orderPaymentType";
    private static final String kAnalyticsAttributeOrderCurrencyType="orderCurrencyType";
    private static final String kAnalyticsAttributeOrderSubtotal="orderSubtotal";
    private static final String kAnalyticsAttributeOrderTax="orderTax";
    private static final String kAnalyticsAttributeOrderShipping="orderShipping";
    private static final String kAnalyticsAttributeOrderDiscount="orderDiscount";
    private static final String kAnalyticsAttributeOrderRetailer="orderRetailer";
    private static final String kAnalyticsAttributeOrderServiceType="orderServiceType";
    private static final String kAnalyticsAttributeOrderDeliveryMethod="orderDeliveryMethod";
    private static final String kAnalyticsAttributeOrderTotal="orderTotal";
    private static final String kAnalyticsAttributePurchasedProduct="productPurchased";
    private static final String kAnalyticsAttributePurchasedUnitPrice="purchasedUnitPrice";
    private static final String kAnalyticsAttributePurchasedQuantity="quantityPurchased";
    private static final String kAnalyticsAttributeItemsPurchased="itemsPurchased";
    private static final String kAnalyticsAttributeProductCodePurchased="productCodePurchased";
    private static final String kAnalyticsAttributeProductCodeRemoved=  "productCodeRemoved";
    private static final String kAnalyticsAttributeProductRemoved= "productRemoved";
    private static final String kAnalyticsAttributeComposedProduct= "productComposed";
    private static final String kAnalyticsAttributeDetailsProduct= "itemDetailsViewed";
    private static final String kAnalyticsAttributeScreen=  "screen";
    private static final String kAnalyticsAttributeAddToCartDelivery= "addedDelivery";
    private static final String kAnalyticsAttributeAddToCartPickup= "addedPickup";
    private static final String kAnalyticsAttributeComposedDelivery="composedDelivery";
    private static final String kAnalyticsAttributeComposedPickup=  "composedPickup";
    private static final String kAnalyticsAttributeComposedSource=  "composedSource";
    private static final String kAnalyticsAttributeDetailsDelivery= "detailedDelivery";
    private static final String kAnalyticsAttributeDetailsPickup=   "detailedPickup";
    private static final String kAnalyticsAttributeDetailsSource=   "detailedSource";
    private static final String kAnalyticsAttributePurchasedPickup= "purchasePickup";
    private static final String kAnalyticsAttributePurchasedDelivery="purchasedDelivery";
    private static final String kAnalyticsAttributeStoreNumber="storeNumber";

    /**
     * Translates SDK action names from the FUJI_ANALYTICS_EVENT extra into the "event" string sent
     * to JS, e.g. "ACTION_ITEM_ADDED_TO_CART" becomes "addToCart"; an action missing from this map
     * looks up as null.
     */
    private static final Map<String, String> EVENTMAP = new HashMap<String, String>() {{
        put("ACTION_EXIT", kAnalyticsEventExit);
        put("ACTION_PRINT_EDITED", kAnalyticsEventPhotoEdited);
        put("ACTION_CONTINUE_SHOPPING", kAnalyticsEventContinueShopping);
        put("ACTION_ITEM_ADDED_TO_CART", kAnalyticsEventItemAddedToCart);
        put("ACTION_ITEM_COMPOSED", kAnalyticsEventItemComposed);
        put("ACTION_ITEM_DETAILS_VIEWED" , kAnalyticsEventDetailsViewed);
        put("ACTION_ITEM_PURCHASED", kAnalyticsEventItemPurchased);
        put("ACTION_CHECKOUT_STARTED", kAnalyticsEventCheckoutStarted);
        put("ACTION_ORDER_COMPLETED", kAnalyticsEventOrderComplete);
        put("ACTION_STORE_SEARCHED", kAnalyticsEventStoreSearched);
        put("ACTION_PRODUCT_REMOVED", kAnalyticsEventRemovedFromCart);
        put("ACTION_PRODUCT_EDITED", kAnalyticsEventProductEdited);
        put("ACTION_STORE_FAVORITED", kAnalyticsEventStoreFavorited);
        put("ACTION_CART_ITEM_COUNT_UPDATED", kAnalyticsEventCartItemCountUpdated);
    }};

    /**
     * Renames SDK extra keys to the attribute names sent to JS, e.g. "EXTRA_ORDER_TOTAL" becomes
     * "orderTotal". Keys that parsingAttributes forwards but that are absent here, such as
     * "EXTRA_SOURCE", keep their raw extra name.
     */
    private static final Map<String, String> ATTRIBUTE_MAP = new HashMap<String, String>() {{
        put("EXTRA_NUMBER_OF_ITEMS_PURCHASED", kAnalyticsAttributeItemsPurchased);
        put("EXTRA_EXIT_POINT", kAnalyticsAttributeExitPoint);
        put("EXTRA_PROMO_CODE", kAnalyticsAttributePromoCode);
        put("EXTRA_ENTRY_POINT", kAnalyticsAttributeEntryPoint);
        put("EXTRA_EXIT_METHOD", kAnalyticsAttributeExitMethod);
        put("EXTRA_DELIVERY_TYPE", kAnalyticsAttributeDeliveryType);
        put("EXTRA_PICKUP_LOCATION", kAnalyticsAttributePickupLocation);
        put("EXTRA_ADDRESS_VALIDATION_ERRORS", kAnalyticsAttributeAddressValidationErrors);
        put("EXTRA_CONTINUE_SHOPPING_SCREEN", kAnalyticsAttributeScreen);
        put("ACTION_ITEM_ADDED_TO_CART", kAnalyticsAttributeItemAdded);
        put("EXTRA_PRODUCT_CODE", kAnalyticsAttributeAddedProductCode);
        put("EXTRA_PRODUCT_UNIT_PRICE", kAnalyticsAttributePurchasedUnitPrice);
        put("EXTRA_NUMBER_OF_DISTINCT_ITEMS", kAnalyticsAttributeNumberOfDistinctItems);
        put("EXTRA_ORDER_PAYMENT_TYPE", kAnalyticsAttributeOrderPaymentType);
        put("EXTRA_ORDER_CURRENCY_TYPE", kAnalyticsAttributeOrderCurrencyType);
        put("EXTRA_ORDER_SUBTOTAL", kAnalyticsAttributeOrderSubtotal);
        put("EXTRA_ORDER_TAX", kAnalyticsAttributeOrderTax);
        put("EXTRA_ORDER_SHIPPING", kAnalyticsAttributeOrderShipping);
        put("EXTRA_ORDER_DISCOUNT", kAnalyticsAttributeOrderDiscount);
        put("EXTRA_ORDER_RETAILER", kAnalyticsAttributeOrderRetailer);
        put("EXTRA_ORDER_SERVICE_TYPE", kAnalyticsAttributeOrderServiceType);
        put("EXTRA_ORDER_DELIVERY_METHOD", kAnalyticsAttributeOrderDeliveryMethod);
        put("EXTRA_ORDER_TOTAL", kAnalyticsAttributeOrderTotal);
        put("ACTION_PRODUCT_REMOVED", kAnalyticsAttributeProductRemoved);
        put("EXTRA_STORE_NUMBER", kAnalyticsAttributeFavoritedStoreNumber);
        put("EXTRA_IS_PRESERVED_CART", kAnalyticsAttributeIsPreservedCart);
        put("EXTRA_FAVORITED_STORE_NUMBER", kAnalyticsAttributeStoreNumber);
        put("EXTRA_STORE_SEARCH_LATITUDE", kAnalyticsAttributeSearchLatitude);
        put("EXTRA_STORE_SEARCHED_LONGITUDE", kAnalyticsAttributeSearchLongitude);
        put("EXTRA_STORE_SEARCH_ZIP_CODE", kAnalyticsAttributeSearchZip);
        put("EXTRA_STORE_SEARCH_RADIUS", kAnalyticsAttributeSearchRadius);
        put("EXTRA_STORE_SEARCH_RESULT_COUNT", kAnalyticsAttributeSearchResultsCount);
        put("EXTRA_CART_ITEM_COUNT", kAnalyticsAttributeCartItemCount);
    }};

    private ReadableMap options;
    private Promise promise;// promise 加到class var 是因為 requestPermission是 async
    private HashMap<String, String> preSelectedAssets;
    /**
     * Requested together in one combined prompt, so checkout starts only once all three are
     * granted.
     */
    private final String [] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Optional JS-supplied texts for the denial dialog (title, text, reTryTitle, okTitle); when
     * placeOrder gets no "permissionDenied" key this becomes an empty map and every default text
     * is used.
     */
    private ReadableMap permissionDenied;
    private final ReactApplicationContext reactContext;
    /**
     * Request code for the SDK checkout activity; it is passed to checkout, matched in
     * onActivityResult and reused by finishActivity when the user continues shopping.
     */
    private static final int SPA_INTENT = 333;

    public RNFujifilmSPASDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // JS finds this module in NativeModules under this exact name, so changing it breaks every
        // JS call site.
        return "RNFujifilmSPASDK";
    }


    /**
     * Registered through LocalBroadcastManager, so it only sees broadcasts sent inside this app
     * process; the action check keeps anything else out of handleSDKAnalytics.
     */
    private BroadcastReceiver mSDKAnalyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elsadex.libs.spa.Analytics.Event")) {
                handleSDKAnalytics(intent);
            }
        }
    };

    /**
     * Emits one analytics event to JS for each SDK broadcast, shaped as {event,
     * attributes:[{attribute, value}, ...]}. A broadcast without FUJI_ANALYTICS_EVENT is dropped
     * at once.
     */
    private void handleSDKAnalytics(Intent intent) {
        String event = intent.getStringExtra("FUJI_ANALYTICS_EVENT");
        if (event == null) return;
        // The cart-count case builds its own single-attribute payload and does not return, so the
        // generic emission below runs for the same broadcast as well.
        switch (event) {
            case "ACTION_CART_ITEM_COUNT_UPDATED":
                WritableMap cartParams = Arguments.createMap();
                String cartEvent = EVENTMAP.get(event);
                WritableArray cartAttributes = Arguments.createArray();
                WritableMap cartAttribute = Arguments.createMap();
                cartAttribute.putString(KEY_ATTRIBUTE, "cartItemCount");
                // A missing EXTRA_CART_ITEM_COUNT is reported as 0 instead of being left out.
                cartAttribute.putInt(KEY_VALUE, intent.getIntExtra("EXTRA_CART_ITEM_COUNT", 0));
                cartAttributes.pushMap(cartAttribute);
                cartParams.putArray(KEY_ATTRIBUTES, cartAttributes);
                cartParams.putString(KEY_EVENT, cartEvent);
                sendEvent(RNFUJIFILMSPASDK_KEY_ANALYTICS, cartParams);
                break;
        }
        // Generic path for every action: the event name comes from EVENTMAP and the attributes
        // from whatever known extras the Intent carries. A failure here rejects the shared order
        // promise with code "-1".
        try {
            WritableMap params = Arguments.createMap();
            String rn_event = EVENTMAP.get(event);
            params.putArray(KEY_ATTRIBUTES, parsingAttributes(intent));
            params.putString(KEY_EVENT, rn_event);
            sendEvent(RNFUJIFILMSPASDK_KEY_ANALYTICS, params);
        } catch (Exception e) {
            this.promise.reject(Integer.toString(-1), e);
        }

        // Continue-shopping closes the SDK activity started under SPA_INTENT and rejects the order
        // promise with code "0" and the message "ACTION_CONTINUE_SHOPPING", which JS can tell
        // apart from a real failure. Any exception on the way rejects with "-1" instead.
        if (event.equals("ACTION_CONTINUE_SHOPPING")) {
            try {
                WeakReference<Activity> contextWeakReference = new WeakReference<Activity>(this.reactContext.getCurrentActivity());
                Activity act = contextWeakReference.get();
                act.finishActivity(SPA_INTENT);
                WritableMap params = Arguments.createMap();
                this.promise.reject(Integer.toString(0),new Error("ACTION_CONTINUE_SHOPPING"),params );
            } catch (Exception e) {
                this.promise.reject(Integer.toString(-1), e);
            }
        }

    }

    /**
     * Checks a fixed list of extra keys in a fixed order and adds one {attribute, value} map per
     * key present, so the array order follows these checks and not the order the SDK put the
     * extras in. Extras not named here are never forwarded.
     */
    private WritableArray parsingAttributes(Intent intent) {
        Bundle extras = intent.getExtras();

        WritableArray arr = Arguments.createArray();


        if (extras.containsKey("EXTRA_NUMBER_OF_ITEMS_PURCHASED")) {
            arr.pushMap(createMapFromBundle(extras, "EXTRA_NUMBER_OF_ITEMS_PURCHASED"));
        }
        if (intent.hasExtra("EXTRA_EXIT_POINT"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_EXIT_POINT"));
        if (intent.hasExtra("EXTRA_PROMO_CODE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_PROMO_CODE"));
        if (intent.hasExtra("EXTRA_EXIT_METHOD"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_EXIT_METHOD"));
        if (intent.hasExtra("EXTRA_ENTRY_POINT"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ENTRY_POINT"));
        if (intent.hasExtra("EXTRA_DELIVERY_TYPE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_DELIVERY_TYPE"));
        if (intent.hasExtra("EXTRA_PICKUP_LOCATION"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_PICKUP_LOCATION"));
        if (intent.hasExtra("EXTRA_ADDRESS_VALIDATION_ERRORS"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ADDRESS_VALIDATION_ERRORS"));
        if (intent.hasExtra("EXTRA_CONTINUE_SHOPPING_SCREEN"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_CONTINUE_SHOPPING_SCREEN"));
        if (intent.hasExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ITEMS_ADDED_TO_CART_SUCCESS"));
        if (intent.hasExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ITEMS_ADDED_TO_CART_DURATION"));
        if (intent.hasExtra("EXTRA_SOURCE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_SOURCE"));
        if (intent.hasExtra("EXTRA_PRODUCT_CODE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_PRODUCT_CODE"));
        if (intent.hasExtra("EXTRA_PRODUCT_ID"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_PRODUCT_ID"));
        if (intent.hasExtra("EXTRA_PRODUCT_UNIT_PRICE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_PRODUCT_UNIT_PRICE"));
        if (intent.hasExtra("EXTRA_QTY_OF_ITEM_PURCHASED"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_QTY_OF_ITEM_PURCHASED"));
        if (intent.hasExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_NUMBER_OF_DISTINCT_ITEMS"));
        if (intent.hasExtra("EXTRA_ORDER_PAYMENT_TYPE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_PAYMENT_TYPE"));
        if (intent.hasExtra("EXTRA_ORDER_CURRENCY_TYPE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_CURRENCY_TYPE"));
        if (intent.hasExtra("EXTRA_ORDER_SUBTOTAL"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_SUBTOTAL"));
        if (intent.hasExtra("EXTRA_ORDER_TAX"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_TAX"));
        if (intent.hasExtra("EXTRA_ORDER_SHIPPING"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_SHIPPING"));
        if (intent.hasExtra("EXTRA_ORDER_DISCOUNT"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_DISCOUNT"));
        if (intent.hasExtra("EXTRA_ORDER_TOTAL"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_TOTAL"));
        if (intent.hasExtra("EXTRA_ORDER_RETAILER"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_RETAILER"));
        if (intent.hasExtra("EXTRA_ORDER_SERVICE_TYPE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_SERVICE_TYPE"));
        if (intent.hasExtra("EXTRA_ORDER_DELIVERY_METHOD"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_ORDER_DELIVERY_METHOD"));
        if (intent.hasExtra("EXTRA_IS_PRESERVED_CART"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_IS_PRESERVED_CART"));
        if (intent.hasExtra("EXTRA_STORE_NUMBER"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_NUMBER"));
        if (intent.hasExtra("EXTRA_STORE_SEARCH_LATITUDE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_SEARCH_LATITUDE"));
        if (intent.hasExtra("EXTRA_STORE_SEARCHED_LONGITUDE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_SEARCHED_LONGITUDE"));
        if (intent.hasExtra("EXTRA_STORE_SEARCH_ZIP_CODE"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_SEARCH_ZIP_CODE"));
        if (intent.hasExtra("EXTRA_STORE_SEARCH_RADIUS"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_SEARCH_RADIUS"));
        if (intent.hasExtra("EXTRA_STORE_SEARCH_RESULT_COUNT"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_STORE_SEARCH_RESULT_COUNT"));
        if (intent.hasExtra("EXTRA_HAS_BEEN_EDITED"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_HAS_BEEN_EDITED"));
        if (intent.hasExtra("EXTRA_FAVORITED_STORE_NUMBER"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_FAVORITED_STORE_NUMBER"));
        if (intent.hasExtra("EXTRA_CART_ITEM_COUNT"))
            arr.pushMap(createMapFromBundle(extras, "EXTRA_CART_ITEM_COUNT"));

        return arr;
    }

    /**
     * The value is read with the raw extra key before that key is swapped for its JS name;
     * reversing these two steps would look up the renamed key and find nothing. Example:
     * "EXTRA_ORDER_TOTAL" holding the Double 12.5 becomes {attribute:"orderTotal", value:12.5}.
     */
    private WritableMap createMapFromBundle(Bundle bundle, String attr) {
        WritableMap map;
        Object object = bundle.get(attr);
        if (ATTRIBUTE_MAP.containsKey(attr)) {
            attr = ATTRIBUTE_MAP.get(attr);
        }
        // Dispatch depends on the boxed runtime type. A Long, Float or other type matches no
        // branch and is sent with a null value, so an SDK value delivered as a long shows up in JS
        // as null.
        if (object instanceof Integer) {
            map = createIntAttributeMap(attr, (int) object);
        } else if (object instanceof Double) {
            map = createDoubleAttributeMap(attr, (double) object);
        } else if (object instanceof Boolean) {
            map = createBooleanAttributeMap(attr, (boolean) object);
        } else if (object instanceof String) {
            map = createStringAttributeMap(attr, (String) object);
        } else if (object instanceof WritableArray) {
            map = createArrayAttributeMap(attr, (WritableArray) object);
        } else if (object instanceof WritableMap) {
            map = createMapAttributeMap(attr, (WritableMap) object);
        } else {
            map = createNullAttributeMap(attr);
        }
        return map;
    }

    /**
     * The create*AttributeMap helpers all build the same {attribute, value} pair and differ only
     * in the typed put used for the value.
     */
    private WritableMap createMapAttributeMap(String attribute, WritableMap value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putMap(KEY_VALUE, value);
        return params;
    }

    private WritableMap createArrayAttributeMap(String attribute, WritableArray value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putArray(KEY_VALUE, value);
        return params;
    }

    WritableMap createIntAttributeMap(String attribute, int value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putInt(KEY_VALUE, value);
        return params;
    }

    WritableMap createStringAttributeMap(String attribute, String value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putString(KEY_VALUE, value);
        return params;
    }

    /**
     * Also used when the extra's value is itself null, so JS gets the attribute name with an
     * explicit null and not a missing entry.
     */
    WritableMap createNullAttributeMap(String attribute) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putNull(KEY_VALUE);
        return params;
    }

    WritableMap createDoubleAttributeMap(String attribute, double value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putDouble(KEY_VALUE, value);
        return params;
    }

    WritableMap createBooleanAttributeMap(String attribute, boolean value) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_ATTRIBUTE, attribute);
        params.putBoolean(KEY_VALUE, value);
        return params;
    }

    /**
     * Sends through RCTDeviceEventEmitter, so nothing is returned to native code; if no JS
     * listener is subscribed to eventName, the payload is simply not received.
     */
    private void sendEvent(String eventName, @Nullable Object params) {
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Entry point from JS. It resets preSelectedAssets and stores the promise and options, then
     * does its real work on the UI thread, because the permission request and the dialog need the
     * current Activity. The promise is settled later by the SDK result, an analytics error or
     * continue-shopping.
     */
    @ReactMethod
    public void placeOrder(ReadableMap map, Promise promise){

        if(preSelectedAssets != null){
            preSelectedAssets.clear();
        }else{
            preSelectedAssets = new HashMap<>();
        }
        this.options = map;
        this.promise = promise;
        permissionDenied = map.hasKey("permissionDenied") ? map.getMap("permissionDenied") : Arguments.createMap();
        // Captured here for the dialog's settings button, which runs after the user taps and so
        // checks that the Activity still exists before using it.
        WeakReference<Activity> contextWeakReference = new WeakReference<Activity>(this.reactContext.getCurrentActivity());
        this.getCurrentActivity().runOnUiThread(() -> {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            // requestEachCombined emits a single result for all three permissions: granted only if
            // every one was granted, and shouldShowRequestPermissionRationale if at least one was
            // denied without "don't ask again".
            rxPermissions
                    .requestEachCombined(permissions)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            // Missing keys fall back to defaults: empty apiKey, userID, deepLink
                            // and promoCode, environment "preview", landing "home", and both
                            // booleans false.
                            String apiKey = map.hasKey("apiKey") ? map.getString("apiKey") : "";
                            ArrayList images = map.hasKey("images") ? map.getArray("images").toArrayList() : new ArrayList<>();
                            String environment = map.hasKey("environment") ? map.getString("environment") : "preview";
                            String customerTrackingID = map.hasKey("userID") ? map.getString("userID") : "";
                            String landing = map.hasKey("landing") ? map.getString("landing") : "home"; // This is either home or cart
                            String deepLink = map.hasKey("deepLink") ? map.getString("deepLink") : "";
                            boolean retainUserInfo = map.hasKey("retainUserInfo") ? map.getBoolean("retainUserInfo") : false;
                            String promoCode = map.hasKey("promoCode") ? map.getString("promoCode") : "";
                            boolean enableAddMorePhotos = map.hasKey("enableAddMorePhotos") ? map.getBoolean("enableAddMorePhotos") : false;

                            placeOrder(apiKey, landing, images, environment, customerTrackingID,
                                    retainUserInfo, promoCode, deepLink, enableAddMorePhotos);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // In this branch, and in the dialog branch below, the promise is left
                            // pending; JS receives no rejection for a refused permission.
                            Log.d(TAG, "permission.shouldShowRequestPermissionRationale");
                        } else {
                            String title = permissionDenied.hasKey("title") ? permissionDenied.getString("title") : "App requires read device storage";
                            String text = permissionDenied.hasKey("text") ? permissionDenied.getString("text") : "To allow Framely to share your photos from your library and saved photos to your camera roll.";
                            String reTryTitle = permissionDenied.hasKey("reTryTitle") ? permissionDenied.getString("reTryTitle") : "Go to settings";
                            String okTitle = permissionDenied.hasKey("okTitle") ? permissionDenied.getString("okTitle") : "OK";

                            // Shown when a permission is permanently denied. The positive button
                            // opens this app's system settings page, and the negative button only
                            // closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(text)
                                    .setCancelable(false)
                                    .setNegativeButton(okTitle, (dialog, which) -> {

                                    })
                                    .setPositiveButton(reTryTitle, (dialog, which) -> {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                reactContext.getPackageName(), null);
                                        intent.setData(uri);

                                        if (contextWeakReference.get() == null)
                                            return;
                                        // Request code 1 is not matched in onActivityResult, so
                                        // returning from the settings screen does not resume the
                                        // order; JS has to call placeOrder again.
                                        contextWeakReference.get().startActivityForResult(intent, 1);
                                    })
                                    .show();
                        }
                    });
        });
    }

    /**
     * Converts the URI strings to FFImage objects, records each one in preSelectedAssets (path
     * handed to the SDK mapped to the original URI), registers the receivers and starts checkout.
     * Keys in that map are what the SDK later reports back, so later lookups must use the same
     * strings stored here.
     */
    void placeOrder(
            String apiToken,
            String landing,
            ArrayList<String> images,
            String environment,
            String customerTrackingID,
            boolean retainUserInfo,
            String promoCode,
            String deepLink,
            boolean enableAddMorePhotos
    ) {
        ArrayList<FFImage> imagesArray = new ArrayList<>();
        for (Object assetUri : images) {
            String uri = assetUri.toString();
            try {
                // Strings starting with "content" are resolved to a path with RealPathUtils and
                // keyed by that path; the map value keeps the content URI so the add-more-photos
                // picker can preselect it later.
                if (uri.startsWith("content")) {
                    String realPath = RealPathUtils.getRealPath(reactContext, Uri.parse(uri));
                    imagesArray.add(new FFImage(realPath));
                    preSelectedAssets.put(realPath, uri);
                } else {
                    URL url = new URL(uri);
                    imagesArray.add(new FFImage(url));
                    preSelectedAssets.put(uri, uri);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        HashMap<String, Serializable> flags = new HashMap<>();
        // The SDK flag is the inverse of the JS option, so enableAddMorePhotos=false sends
        // ADD_MORE_PHOTOS_DISABLED=true.
        flags.put("ADD_MORE_PHOTOS_DISABLED", !enableAddMorePhotos);
        FujifilmSPA instance = FujifilmSPA.getInstance();
        // Case-insensitive match against Preview's string form; any other value, including a
        // misspelt environment, selects Production.
        FujifilmSPA.SdkEnvironment env = environment.toLowerCase().equals(FujifilmSPA.SdkEnvironment.Preview.toString()) ? FujifilmSPA.SdkEnvironment.Preview : FujifilmSPA.SdkEnvironment.Production;

        if (!deepLink.equals("")) {
            // Spaces are stripped from the deep link before it is handed over, e.g. "promo page"
            // becomes "promopage"; an empty string adds no flag at all.
            flags.put("EXTRA_LAUNCH_LINK", deepLink.replace(" ", ""));
        }
        FujifilmSPA.LaunchPage landingPage = FujifilmSPA.LaunchPage.Home;
        // Only "cart", in any letter case, opens the cart; every other landing value opens Home.
        if (landing.toLowerCase().equals("cart")) {
            landingPage = FujifilmSPA.LaunchPage.Cart;
        }

        // Receivers are registered before checkout starts so broadcasts sent while the SDK screen
        // is open are not missed; all three are unregistered in onActivityResult for SPA_INTENT.
        registerFujifilmSDKAnalyticsReceiver();

        // Paired with mImagePickerResultReceiver and the ACTION_DATA_RESPONSE broadcast, which
        // this module uses to hand picked images back to the SDK.
        flags.put("USE_BROADCAST_PICKER", true);

        IntentFilter addMorePhotosFilter = new IntentFilter();
        addMorePhotosFilter.addAction("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mAddMorePhotosLocalBroadCastReceiver, addMorePhotosFilter);

        // Uses the Activity current at this moment to host the SDK screen, and the result comes
        // back to onActivityResult with SPA_INTENT.
        instance.checkout(
                this.reactContext.getCurrentActivity(),
                SPA_INTENT,
                apiToken,
                env,
                customerTrackingID,
                retainUserInfo,
                imagesArray,
                promoCode,
                landingPage,
                flags
        );
    }

    /**
     * Merges newly picked images into preSelectedAssets, pairing MULTIPLEFILENAMES[i] with
     * SELECTED_ASSETS[i], so the second list must be at least as long as the first. It then
     * broadcasts every key in the map, old and new, as FFImage objects under IMAGES_FROM_PICKER.
     */
    private BroadcastReceiver mImagePickerResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_IMAGE_PICKER_RESPONSE)) {
                Bundle extras = intent.getBundleExtra(EXTRA_IMAGES_FROM_PICKER);
                ArrayList<String> photos = extras.getStringArrayList("MULTIPLEFILENAMES");
                ArrayList<String> photoPaths = extras.getStringArrayList("SELECTED_ASSETS");
                Log.d(TAG, "photos " + photos);
                Log.d(TAG, "photoPaths " + photoPaths);
                Intent sendIntent = new Intent("ACTION_DATA_RESPONSE");
                for (int i = 0; i < photos.size(); i++) {
                    preSelectedAssets.put(photos.get(i), photoPaths.get(i));
                }
                ArrayList<FFImage> photosArray = new ArrayList<FFImage>();
                // HashMap keys have no defined order, so the images list sent back may not keep
                // the order they were picked in; a path picked twice appears once.
                for (String photo : preSelectedAssets.keySet()) {
                    photosArray.add(new FFImage(photo));
                }
                sendIntent.putExtra("IMAGES_FROM_PICKER", photosArray);
                LocalBroadcastManager.getInstance(reactContext.getCurrentActivity()).sendBroadcast(sendIntent);

            }
        }
    };

    /**
     * When the SDK asks for more photos, reopens ImagePickerActivity with the used images
     * preselected. The preselection list holds the original content URIs, looked up through
     * preSelectedAssets.
     */
    private BroadcastReceiver mAddMorePhotosLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS")) {
                ArrayList<String> photos = intent.getStringArrayListExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES");
                ArrayList<String> filteredPhotoPaths = new ArrayList<>();
                for (String photo : photos) {
                    // Only entries whose stored value is a content URI pass; entries recorded from
                    // the URL branch map to themselves and never start with "content", so remote
                    // images are not preselected.
                    if (preSelectedAssets.containsKey(photo) && preSelectedAssets.get(photo).startsWith("content")) {
                        filteredPhotoPaths.add(preSelectedAssets.get(photo));
                    }
                }
                Activity activity = RNFujifilmSPASDKModule.this.getCurrentActivity();
                Intent launchIntent = new Intent(RNFujifilmSPASDKModule.this.getReactApplicationContext(), ImagePickerActivity.class);

                launchIntent.putExtra("preselectedAsset", filteredPhotoPaths);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivityForResult(launchIntent, REQUEST_IMAGEPICKER);

            }
        }
    };

    /**
     * Gives RxPermissions and AlertDialog.Builder the current Activity, which they need instead of
     * the application context.
     */
    @NonNull
    public Activity getActivity() {
        return this.getCurrentActivity();
    }

    /**
     * Handles only the SDK checkout request: it first unregisters all three receivers so later
     * broadcasts no longer reach this module, then maps the returned status to a promise outcome.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == SPA_INTENT) {
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(mSDKAnalyticsReceiver);
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(mImagePickerResultReceiver);
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(mAddMorePhotosLocalBroadCastReceiver);

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the status is read as an int extra and defaults to 0 when absent,
                // and that code is mapped through FujifilmSDKErrorCode.getErrorFromInt.
                String errorMessage = data.getStringExtra("STATUS_MESSAGE");
                handleFujifilmSDKResult(FujifilmSDKErrorCode.getErrorFromInt(data.getIntExtra("STATUS_CODE", 0)), errorMessage);
            }
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String errorMessage = data.getStringExtra("STATUS_MESSAGE");
                // On RESULT_CANCELED the status is read as a Serializable and cast to Integer, so
                // it must have been stored as an Integer extra.
                handleFujifilmSDKResult(FujifilmSDKErrorCode.getErrorFromInt((Integer) data.getSerializableExtra("STATUS_CODE")), errorMessage);
            }
            // A PROMO_ERROR extra leads to an extra rejection carrying that error text, checked
            // after the status handling above; params is built but not passed to reject.
            if (data != null && data.hasExtra("PROMO_ERROR")) {
                WritableMap params = Arguments.createMap();
                params.putString(KEY_RESULT,data.getStringExtra("PROMO_ERROR"));
                params.putInt(KEY_STATUS, data.getIntExtra("STATUS_CODE", 0));
                this.promise.reject(new Error(String.valueOf(data.getSerializableExtra("PROMO_ERROR"))));
            }
        }
    }


    /**
     * ORDER_COMPLETE emits the completed event and resolves the promise with {result: message}.
     * Every other code rejects with its numeric value as the code string, the SDK message, and an
     * Error named after the enum constant.
     */
    private void handleFujifilmSDKResult(FujifilmSDKErrorCode error, String message) {
        WritableMap params = null;
        switch (error) {
            case ORDER_COMPLETE:
                params = Arguments.createMap();
                params.putString(KEY_RESULT, message);
                sendEvent(RNFUJIFILMSPASDK_KEY_COMPLETED, params);
                // A second map is built because a WritableMap sent across the bridge is consumed
                // and cannot be passed a second time.
                params = Arguments.createMap();
                params.putString(KEY_RESULT, message);
                this.promise.resolve(params);
                break;
            default:
                // reject
                this.promise.reject(Integer.toString(error.getValue()), message, new Error(error.name()));
                break;
        }
    }

    /**
     * Intents arriving at the host Activity are only logged; they play no part in the order flow.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent.toString());
    }

    /**
     * These lifecycle callbacks take no action; receiver registration is tied to placeOrder and
     * the SPA_INTENT result, not to host lifecycle.
     */
    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    /**
     * Registers the analytics and picker-result receivers with the app-local broadcast manager;
     * the add-more-photos receiver is registered separately in placeOrder. Calling this again
     * before onActivityResult adds the same receiver objects a second time.
     */
    private void registerFujifilmSDKAnalyticsReceiver() {
        IntentFilter nixFilter = new IntentFilter();
        nixFilter.addAction("com.elsadex.libs.spa.Analytics.Event");
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mSDKAnalyticsReceiver, nixFilter);

        IntentFilter imagePickerFilter = new IntentFilter();
        imagePickerFilter.addAction(ACTION_IMAGE_PICKER_RESPONSE);
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mImagePickerResultReceiver, imagePickerFilter);

    }
}
