/*
 * Fetches the recharge catalogue with a GET through the HTTP client, with loading mode NONE and
 * retries turned on, and hands a parsed RechargeEntity or a failure to the caller's callback.
 */
package mvp;

import android.content.Context;

import org.json.JSONObject;

import ai.chat.app.controller.activity.chat.recharge.RechargeEntity;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import net.jalvovia.HttpClient;

/**
 * Loads /api/recharge/products; a catalogue that is not usable counts as a failed load.
 */
public final class RechargeModelImpl implements RechargeModel {

    @Override
    public void loadProducts(Context context, ProductsCallback callback) {
        new HttpClient.Builder(context, new HttpClient.JsonCallback() {
            @Override
            protected Object parseData(JSONObject response) {
                // onSuccess casts its argument to RechargeEntity, so it relies on receiving the
                // entity built here from the JSON body.
                RechargeEntity entity = new RechargeEntity();
                entity.parseFromJson(response);
                return entity;
            }

            @Override
            protected void onSuccess(Object products) {
                callback.onProducts((RechargeEntity) products);
            }

            @Override
            protected void onError(int code, String message) {
                // Every error, whatever its code and message, reaches the caller only as onFailed.
                callback.onFailed();
            }
        }).setTag("/api/recharge/products").setMethod(HttpMethod.GET)
                .setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setRetryEnabled(true).create().execute();
    }
}
