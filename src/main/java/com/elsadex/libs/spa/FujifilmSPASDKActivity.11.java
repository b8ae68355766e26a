package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the web app and turns its analytics calls into local broadcasts. Exit attributes are kept
 * on the activity.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    //region Declarations
    private Context mContext;

    /**
     * These values hold the last reported exit attributes. They keep their defaults (0 or empty)
     * until an exit event supplies them.
     */
    private int mItemsPurchased = 0;
    private String mExitPoint = "";
    private String mPromoCodeUsed = "";
    private String mExitMethod = "";
    private String mDeliveryType = "";
    private String mPickupLocation = "";
    private int mAddressValidationErrors = 0;
    //endregion


    //region WebAppInterface
    public class WebAppInterface {

        /**
         * Called by page script through the WebView bridge, on a WebView background thread rather
         * than the main thread. Exit fields written here may be read from other threads without
         * synchronization.
         */
        @JavascriptInterface
        public void sendAnalytics(String eventName, String json) {
            JSONArray analyticsEventParams;
            try {
                // Malformed JSON, or JSON that is not an array, throws before the switch, so no
                // broadcast is sent for that call.
                analyticsEventParams = new JSONArray(json);

                // Event names match case-sensitively, unlike attribute names. An unknown event
                // name falls through and sends nothing. A null event name throws, and the outer
                // catch only logs it.
                switch (eventName) {

                    // The exit event only updates fields and sends no broadcast. Each attribute
                    // overwrites the previous value, so a duplicate attribute keeps the last one
                    // seen.
                    case "exit":
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            // Attribute names are lowercased before matching, so every case label
                            // below must stay all lowercase or it will never match.
                            switch (attribute.getString("attribute").toLowerCase()) {
                                case "itemspurchased":
                                    // A value that is not an integer string throws here. That
                                    // stops the loop, but attributes already applied earlier in
                                    // the array stay stored.
                                    mItemsPurchased = Integer.parseInt(attribute.getString("value"));
                                    break;
                                case "exitpoint":
                                    mExitPoint = attribute.getString("value");
                                    break;
                                case "promocode":
                                    mPromoCodeUsed = attribute.getString("value");
                                    break;
                                case "exitmethod":
                                    mExitMethod = attribute.getString("value");
                                    break;
                                case "deliverytype":
                                    mDeliveryType = attribute.getString("value");
                                    break;
                                case "pickuplocation":
                                    mPickupLocation = attribute.getString("value");
                                    break;
                                case "addressvalidationerrors":
                                    mAddressValidationErrors = Integer.parseInt(attribute.getString("value"));
                                    break;
                            }
                        }

                        break;

                    case "addToCart":
                        String success = "";
                        long duration = -1;

                        String productCodePurchased = "";
                        String productIdPurchased = "";
                        String sourceOfProductPurchased = "";

                        String deliveryTypePurchased = "";
                        String pickupLocationPurchased = "";

                        // This case has its own catch, so a bad attribute here is logged without
                        // reaching the outer handler. The result is the same: nothing is broadcast
                        // for the event.
                        try {
                            for (int i = 0; i < analyticsEventParams.length(); i++) {
                                JSONObject attribute = analyticsEventParams.getJSONObject(i);

                                if (attribute.getString("attribute").equalsIgnoreCase("status")) {
                                    success = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("duration")) {
                                    // The duration arrives as a string and is parsed as a long.
                                    // For example, "1500" gives 1500L.
                                    duration = Long.parseLong(attribute.getString("value"));
                                } else if (attribute.getString("attribute").equalsIgnoreCase("itemAdded")) {
                                    productCodePurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedDelivery")) {
                                    deliveryTypePurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedPickup")) {
                                    pickupLocationPurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedProductCode")) {
                                    productIdPurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("imageSource")) {
                                    sourceOfProductPurchased = attribute.getString("value");
                                }
                            }

                            // Product id and image source are optional and may be sent empty.
                            // Status, item code, delivery and pickup must be non-empty, and
                            // duration must have been parsed. A duration of "0" passes the check,
                            // while an absent one stays -1 and blocks the broadcast.
                            if (duration > -1 && !productCodePurchased.isEmpty() && !deliveryTypePurchased.isEmpty() && !pickupLocationPurchased.isEmpty() && !success.isEmpty()) {
                                Intent addToCartBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                                addToCartBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_ADDED_TO_CART");
                                addToCartBroadcast.putExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS", success);
                                addToCartBroadcast.putExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION", duration);
                                addToCartBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodePurchased);
                                addToCartBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypePurchased);
                                addToCartBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationPurchased);
                                addToCartBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdPurchased);
                                addToCartBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductPurchased);
                                Log.d("fujifilm.spa.sdk", "Add to Cart Broadcast Sent");
                                // The broadcast stays inside this app's process. Receivers must
                                // register with LocalBroadcastManager for the action
                                // "com.elsadex.libs.spa.Analytics.Event" and tell events apart by
                                // FUJI_ANALYTICS_EVENT. mContext must already be set when the
                                // script calls in.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(addToCartBroadcast);
                            }
                        } catch (Exception e) {
                            // Logging only. The event is dropped and the exception is not rethrown
                            // to the script.
                            e.printStackTrace();
                            Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
                        }
                        break;

                    case "continueShopping":
                        String continueShoppingSource = "";
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("screen")) {
                                continueShoppingSource = attribute.getString("value");
                            }
                        }

                        // A continue-shopping event without a non-empty screen attribute is
                        // dropped silently.
                        if (!continueShoppingSource.isEmpty()) {
                            Intent continueShoppingBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            continueShoppingBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CONTINUE_SHOPPING");
                            continueShoppingBroadcast.putExtra("EXTRA_CONTINUE_SHOPPING_SCREEN", continueShoppingSource);
                            Log.d("fujifilm.spa.sdk", "Continue Shopping Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(continueShoppingBroadcast);
                        }
                        break;

                    case "itemComposed":

                        String productOrdered = "";
                        String sourceOfProductOrdered = "";

                        String deliveryTypeComposed = "";
                        String pickupLocationComposed = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productComposed")) {
                                productOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedSource")) {
                                sourceOfProductOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedDelivery")) {
                                deliveryTypeComposed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedPickup")) {
                                pickupLocationComposed = attribute.getString("value");
                            }
                        }

                        // All four attributes must be non-empty, otherwise no item-composed
                        // broadcast is sent.
                        if (!productOrdered.isEmpty() && !sourceOfProductOrdered.isEmpty() && !deliveryTypeComposed.isEmpty() && !pickupLocationComposed.isEmpty()) {
                            Intent itemComposedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemComposedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_COMPOSED");
                            itemComposedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productOrdered);
                            itemComposedBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductOrdered);
                            itemComposedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeComposed);
                            itemComposedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationComposed);
                            Log.d("fujifilm.spa.sdk", "Item Composed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemComposedBroadcast);
                        }
                        break;

                    case "detailsViewed":
                        String productDetailedCode = "";
                        String sourceOfProductDetailed = "";

                        String deliveryTypeDetailed = "";
                        String pickupLocationDetailed = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("itemDetailsViewed")) {
                                productDetailedCode = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedSource")) {
                                sourceOfProductDetailed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedDelivery")) {
                                deliveryTypeDetailed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedPickup")) {
                                pickupLocationDetailed = attribute.getString("value");
                            }
                        }

                        // As with item composed, all four attributes are required before
                        // broadcasting.
                        if (!productDetailedCode.isEmpty() && !sourceOfProductDetailed.isEmpty() && !deliveryTypeDetailed.isEmpty() && !pickupLocationDetailed.isEmpty()) {
                            Intent itemDetailedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemDetailedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_DETAILS_VIEWED");
                            itemDetailedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productDetailedCode);
                            itemDetailedBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductDetailed);
                            itemDetailedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeDetailed);
                            itemDetailedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationDetailed);
                            Log.d("fujifilm.spa.sdk", "Details Viewed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemDetailedBroadcast);
                        }
                        break;

                    case "itemPurchased":

                        String productCodeOrdered = "";
                        String productIdOrdered = "";
                        double unitPrice = 0;

                        int numberOfItemsPurchased = 0;

                        String deliveryTypeOrdered = "";
                        String pickupLocationOrdered = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productPurchased")) {
                                productCodeOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("quantityPurchased")) {
                                // The quantity arrives as a string. A non-integer value throws and
                                // aborts the whole event.
                                numberOfItemsPurchased = Integer.parseInt(attribute.getString("value"));
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasedDelivery")) {
                                deliveryTypeOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasePickup")) {
                                pickupLocationOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("productCodePurchased")) {
                                productIdOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasedUnitPrice")) {
                                // getDouble accepts either a JSON number or a numeric string. For
                                // example, "4.99" gives 4.99. When the attribute is missing, the
                                // price stays 0.
                                unitPrice = attribute.getDouble("value");
                            }
                        }

                        // The unit price and product id are not required, so an item can be
                        // broadcast with price 0 and an empty id. The quantity must be at least 1.
                        if (!productCodeOrdered.isEmpty() && numberOfItemsPurchased > 0 && !deliveryTypeOrdered.isEmpty() && !pickupLocationOrdered.isEmpty()) {
                            Intent itemOrderedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemOrderedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_PURCHASED");
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodeOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_QTY_OF_ITEM_PURCHASED", numberOfItemsPurchased);
                            itemOrderedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_UNIT_PRICE", unitPrice);
                            Log.d("fujifilm.spa.sdk", "Item Purchased Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemOrderedBroadcast);
                        }
                        break;

                    case "orderComplete":
                        int qty = 0;
                        int distinctItems = 0;
                        double subtotal = 0.0;
                        double tax = 0.0;
                        double shipping = 0.0;
                        double discount = 0.0;
                        double total = 0.0;
                        String paymentType = "";
                        String currencyType = "";
                        String retailer = "";
                        String serviceType = "";
                        String deliveryMethod = "";
                        String storeNumber = "";


                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) {
                                // getInt coerces numeric strings and truncates fractions. For
                                // example, 2.7 becomes 2.
                                qty = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) {
                                distinctItems = attribute.getInt("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("orderPaymentType")) {
                                paymentType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) {
                                currencyType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) {
                                subtotal = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderTax")) {
                                tax = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderShipping")) {
                                shipping = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderDiscount")) {
                                discount = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderTotal")) {
                                total = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) {
                                retailer = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) {
                                serviceType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderDeliveryMethod")) {
                                deliveryMethod = attribute.getString("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("storeNumber")) {
                                storeNumber = attribute.getString("value");
                            }
                        }

                        // Unlike the events above, order complete is always broadcast. Any
                        // attribute that was not supplied goes out as 0, 0.0 or an empty string.
                        Intent orderCompleteBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderCompleteBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ORDER_COMPLETED");
                        orderCompleteBroadcast.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", qty);
                        orderCompleteBroadcast.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", distinctItems);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_PAYMENT_TYPE", paymentType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_CURRENCY_TYPE", currencyType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SUBTOTAL", subtotal);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_TAX", tax);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SHIPPING", shipping);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_DISCOUNT", discount);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_TOTAL", total);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_RETAILER", retailer);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SERVICE_TYPE", serviceType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_DELIVERY_METHOD", deliveryMethod);
                        orderCompleteBroadcast.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        Log.d("fujifilm.spa.sdk", "Order Complete Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderCompleteBroadcast);
                        break;

                    case "checkoutStarted":
                        // These locals were declared in the orderComplete case and share the
                        // switch scope. They must be reassigned here, because that case's
                        // initializers do not run when control jumps to this label.
                        qty = 0;
                        distinctItems = 0;
                        boolean isPreservedCart = false;
                        subtotal = 0.0;
                        currencyType = "";
                        storeNumber = "";
                        retailer = "";
                        serviceType = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) {
                                qty = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) {
                                distinctItems = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) {
                                currencyType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) {
                                subtotal = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("isPreservedCart")) {
                                // getBoolean accepts true or false, or the strings "true" and
                                // "false" in any case. Any other value throws and drops the event.
                                isPreservedCart = attribute.getBoolean("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("storeNumber")) {
                                storeNumber = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) {
                                retailer = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) {
                                serviceType = attribute.getString("value");
                            }
                        }

                        // Checkout started is always broadcast, even with no attributes, using the
                        // defaults set above.
                        Intent checkoutStartedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        checkoutStartedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CHECKOUT_STARTED");
                        checkoutStartedBroadcast.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", qty);
                        checkoutStartedBroadcast.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", distinctItems);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_CURRENCY_TYPE", currencyType);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_SUBTOTAL", subtotal);
                        checkoutStartedBroadcast.putExtra("EXTRA_IS_PRESERVED_CART", isPreservedCart);
                        checkoutStartedBroadcast.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_RETAILER", retailer);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_SERVICE_TYPE", serviceType);
                        Log.d("fujifilm.spa.sdk", "Checkout Started Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(checkoutStartedBroadcast);
                        break;

                    case "storesSearched":

                        // Double.MIN_VALUE marks a coordinate that was not supplied
                        double searchLatitude = Double.MIN_VALUE;
                        double searchLongitude =  Double.MIN_VALUE;
                        String searchZipCode = "";
                        int searchRadius = 0;
                        int searchResultCount = 0;

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            // A JSON null value leaves the coordinate unset, so its extra is left
                            // out below. A missing key throws instead.
                            if (attribute.getString("attribute").equalsIgnoreCase("searchLatitude") && !attribute.isNull("value")) {
                                searchLatitude = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchLongitude") && !attribute.isNull("value")) {
                                searchLongitude = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchZip") && !attribute.isNull("value")) {
                                // A null zip code keeps the empty default, and the empty string is
                                // still sent.
                                searchZipCode = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchRadius")) {
                                searchRadius = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchResultsCount")) {
                                searchResultCount = attribute.getInt("value");
                            }
                        }

                        // Every store-search broadcast carries radius, zip and count, each with a
                        // default of 0 or empty when not supplied.
                        Intent storesSearchedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storesSearchedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_SEARCHED");

                        // Latitude and longitude are added only when supplied. Receivers must
                        // handle the extras being absent rather than defaulting.
                        if(searchLatitude != Double.MIN_VALUE) {
                            storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_LATITUDE", searchLatitude);
                        }
                        if(searchLongitude != Double.MIN_VALUE) {
                            // Receivers must read this exact key, which differs in wording from
                            // the latitude key.
                            storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCHED_LONGITUDE", searchLongitude);
                        }
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_RADIUS", searchRadius);
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_ZIP_CODE", searchZipCode);
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", searchResultCount);

                        // No log line is written for this broadcast or the three that follow.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storesSearchedBroadcast);
                        break;

                    case "removedFromCart":

                        String productCodeRemoved = "";
                        String productIdRemoved = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productRemoved")) {
                                productCodeRemoved = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("productCodeRemoved")) {
                                productIdRemoved = attribute.getString("value");
                            }
                        }

                        // Always broadcast, even if neither product attribute appeared, in which
                        // case both extras are empty.
                        Intent productRemovedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productRemovedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_REMOVED");
                        productRemovedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodeRemoved);
                        productRemovedBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdRemoved);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productRemovedBroadcast);
                        break;

                    case "productEdited":

                        // Any attributes sent with this event are ignored; only the event type is
                        // broadcast.
                        Intent productEditedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productEditedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productEditedBroadcast);
                        break;

                    case "storeFavorited":

                        String favoritedStoreNumber = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("favoritedStoreNumber")) {
                                favoritedStoreNumber = attribute.getString("value");
                            }
                        }

                        // An absent store number is broadcast as an empty string.
                        Intent favoritedStoreBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        favoritedStoreBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_FAVORITED");
                        favoritedStoreBroadcast.putExtra("EXTRA_FAVORITED_STORE_NUMBER", favoritedStoreNumber);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(favoritedStoreBroadcast);

                        break;

                    case "photoEdited":
                        // When the flag is absent, the broadcast reports false.
                        boolean hasBeenEdited = false;
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("hasBeenEdited")) {
                                hasBeenEdited = attribute.getBoolean("value");
                            }
                        }

                        Intent photoEditedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        // The script event photoEdited is reported to receivers as
                        // ACTION_PRINT_EDITED.
                        photoEditedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRINT_EDITED");
                        photoEditedBroadcast.putExtra("EXTRA_HAS_BEEN_EDITED", hasBeenEdited);

                        Log.d("fujifilm.spa.sdk", "Print Edited Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(photoEditedBroadcast);
                        break;
                }

            } catch (Exception e) {
                // This catches anything thrown by any case except inside addToCart. No broadcast
                // goes out for the failed event, and earlier exit-field writes are not rolled
                // back.
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
            }
        }
    }
}
