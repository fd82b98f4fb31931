package ai.chat.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import ai.chat.app.controller.BaseApplication;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import ai.chat.app.controller.base.BaseCheckVersionActivity;
import ai.chat.sky.R;
import stubs.server.StubServer;

/**
 * What the tests share: the stand-in server on the app's configured port, waiting while the main
 * looper runs, and clearing the process-wide state that Robolectric keeps from one test's
 * application to the next (one real process has one application).
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer startServer(String configFile) throws Exception {
        String url = BaseApplication.getAppContext().getString(R.string.api_base_url);
        StubServer server = new StubServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), new File(configFile));
        server.start();
        return server;
    }

    /**
     * Calls the stand-in server over HTTP as the user of the token (none: a new user), with the
     * form as a POST body when there is one; returns the envelope.
     */
    public static JSONObject serverCall(String baseUrl, String token, String path, String... form) throws Exception {
        Request.Builder request = new Request.Builder().url(baseUrl + path);
        if (token != null && !token.isEmpty()) {
            request.header("authorize-token", Base64.getUrlEncoder().encodeToString(token.getBytes()));
        }
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of the last toast the app showed (its own toast layout). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(ai.chat.sky.R.id.tvContent)).getText().toString();
    }

    public static void resetAppState() throws Exception {
        clear("app.util.PrefsProvider", "appPrefs");
        clear("app.util.PrefsProvider", "userPrefs");
        clear("app.network.PrefStringCache", "cachedValue");
        clear("app.language.LanguageManager", "instance");
        clear("app.dialog.DialogManager", "instance");
        ((Collection<?>) field("ai.chat.app.utils.http.RequestUtils", "pendingQueue").get(null)).clear();
        BaseCheckVersionActivity.versionCheckPending = true;
        field("app.util.AppExitHelper", "lastPress").set(app.util.AppExitHelper.INSTANCE, 0L);
    }

    private static void clear(String type, String name) throws Exception {
        field(type, name).set(null, null);
    }

    private static Field field(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
