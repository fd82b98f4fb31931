/*
 * Starts payment trades against /api/trade and reports Google Play purchases back to
 * /callback/payment/google, both as HttpClient POST requests. recharge shows a dialog the user
 * cannot cancel, builds the vendor, amount and trades params and calls startTrade. The trade
 * response stores transactionId in a field and, for the GOOGLE provider, passes the billing
 * parameters to the GoogleTradeCallback set through setCallback. sendGooglePurchase works on its
 * own: it posts the purchase data and signature and reports the result through the PaymentCallback
 * given with each call.
 */
package app.payment;

import ai.chat.app.controller.activity.chat.recharge.RechargeProduct;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import app.auth.AuthProvider;
import app.dialog.DialogController;
import app.purchase.PurchaseData;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import app.settings.ToggleState;
import app.util.JsonUtil;

import net.jalvovia.HttpClient;

import org.json.JSONObject;

/**
 * 支付管理器
 *
 */
public final class PaymentManager {
    private TradeListener tradeListener;
    private GoogleTradeCallback callback;
    /**
     * Overwritten by every trade response, so it holds only the most recent trade's id.
     */
    private String transactionId;

    /**
     * Only the first of baseUrls is used; when given, it replaces the client's base URL and sets
     * the toggle state to DISABLE.
     */
    private void startTrade(final Activity activity, final AuthProvider provider, final String productCode, final HashMap<String, String> params, String... baseUrls) {
        HttpClient.Builder builder = new HttpClient.Builder(activity, new HttpClient.JsonCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            protected void onError(int statusCode, String message) {
                DialogController.dismissByLevel(-2);
            }

            protected void handleResponse(JSONObject data) {
                transactionId = data.optString("transactionId");
                // For providers other than GOOGLE, the response only updates transactionId and
                // nobody is notified.
                if (provider == AuthProvider.GOOGLE) {
                    JSONObject googleParameter = data.optJSONObject("googleParameter");
                    // When googleParameter is present, its ids and offer flag go to the callback
                    // together with the productCode captured from recharge. When it is absent, the
                    // dialog is dismissed and tradeListener gets the id with a null extension.
                    if (googleParameter != null) {
                        String obfuscatedAccountId = googleParameter.optString("obfuscatedAccountId");
                        String obfuscatedProfileId = googleParameter.optString("obfuscatedProfileId");
                        boolean isOfferPersonalized = JsonUtil.getBoolean(googleParameter, "isOfferPersonalized");
                        if (callback != null)
                            callback.onGooglePurchaseParams(transactionId, productCode, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized);
                    } else {
                        DialogController.dismissByLevel(-2);
                        if (tradeListener != null)
                            tradeListener.onTradeReady(provider, transactionId, null);
                    }
                }
            }

            @Override
            protected JSONObject parseData(JSONObject data) {
                // A response without a transactionId key is turned into null rather than passed on
                // as data.
                return (data == null || !data.has("transactionId")) ? null : data;
            }
        });
        builder.setTag("/api/trade").setMethod(HttpMethod.POST)
                .setParams(params).setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE);
        if (baseUrls != null && baseUrls.length > 0)
            builder.setBaseUrl(baseUrls[0]).setToggleState(ToggleState.DISABLE);
        builder.create().execute();
    }

    public void recharge(Activity activity, AuthProvider provider, long amount, RechargeProduct product) {
        if (activity == null || provider == null)
            return;
        // startTrade dismisses this dialog on error, or when a Google response lacks
        // googleParameter.
        DialogController.create(activity).setCancelable(false).setCanceledOnTouchOutside(false).show();
        HashMap<String, String> httpParams = new HashMap<>(5);
        httpParams.put("vendor", provider.value);
        // The amount is sent as its decimal string, so 500 becomes "500".
        httpParams.put("amount", String.valueOf(amount));
        // trades carries the single product serialized as a JSON array string.
        httpParams.put("trades", RechargeProduct.toJsonArrayString(product));
        // No base URL is passed, so the trade uses the client's default base URL.
        startTrade(activity, provider, product.productCode, httpParams);
    }

    public void sendGooglePurchase(Context context, String orderId, PurchaseData purchaseData, PaymentCallback callback, String... baseUrls) {
        // A null context is reported as a failure without sending any request. The callback itself
        // must be non-null, since it is called on every path.
        if (context == null) {
            callback.onFailure();
            return;
        }
        HashMap<String, String> httpParams = new HashMap<>();
        httpParams.put("purchaseData", purchaseData.getPurchaseData());
        httpParams.put("signature", purchaseData.getSignature());
        // orderId is sent under the key type, and only when it is non-empty.
        if (!TextUtils.isEmpty(orderId))
            httpParams.put("type", orderId);
        HttpClient.Builder builder = new HttpClient.Builder(context, new HttpClient.JsonObjectCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleSuccess((JSONObject) response);
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onFailure();
            }

            protected void handleSuccess(JSONObject payload) {
                callback.onSuccess();
            }
        });
        // Posted with caching off and retry enabled; any successful response maps to onSuccess,
        // whatever the payload holds.
        builder.setTag("/callback/payment/google")
                .setMethod(HttpMethod.POST)
                .setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE)
                .setParams(httpParams)
                .setCacheEnabled(false)
                .setRetryEnabled(true);
        // Unlike startTrade, this path ignores an empty first base URL and keeps the default.
        if (baseUrls != null && baseUrls.length > 0) {
            String baseUrl = baseUrls[0];
            if (!TextUtils.isEmpty(baseUrl))
                builder.setBaseUrl(baseUrl).setToggleState(ToggleState.DISABLE);
        }
        builder.create().execute();
    }

    /**
     * Receives the Google billing parameters from later trade responses; null turns that
     * notification off.
     */
    public void setCallback(GoogleTradeCallback callback) {
        this.callback = callback;
    }

    public interface PaymentCallback {
        void onSuccess();

        void onFailure();
    }

    public interface TradeListener {
        void onTradeReady(AuthProvider authProvider, String transactionId, String extension);
    }

    public interface GoogleTradeCallback {
        void onGooglePurchaseParams(String transactionId, String productId, String accountId, String profileId, boolean isOfferPersonalized);
    }
}
