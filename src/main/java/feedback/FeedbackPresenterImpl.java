/*
 * Sends the form's text as one POST parameter through the HTTP client builder and turns the
 * outcome into a boolean on the caller's Result.
 */
package feedback;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import net.jalvovia.HttpClient;

/**
 * Posts the feedback text to /api/feedback.
 */
public final class FeedbackPresenterImpl implements FeedbackPresenter {

    @Override
    public void sendFeedback(Context context, String text, Result result) {
        HashMap<String, String> params = new HashMap<>();
        // The text travels as the single parameter named content.
        params.put("content", text);
        new HttpClient.Builder(context, new HttpClient.JsonObjectCallback() {
            @Override
            protected void onSuccess(Object response) {
                // Any success reports true whatever the body holds; every error, whatever its
                // code, reports false.
                result.onResult(true);
            }

            @Override
            protected void onError(int code, String message) {
                result.onResult(false);
            }
        }).setTag("/api/feedback").setMethod(HttpMethod.POST).setParams(params)
                .setLoadingMode(HttpLoadingMode.HTTP_LOADING_DEFAULT).create().execute();
    }
}
