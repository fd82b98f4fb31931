/*
 * Helpers for the clipboard, HTML and URL encoding. copyToClipboard puts text, an intent or both
 * into one ClipData and reports success as a boolean. fromHtml picks the Html API that suits the
 * SDK level. urlEncode returns an empty string for empty input or when encoding fails.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.regex.Pattern;

public abstract class ClipboardUtils {
   private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[-\\+]?[.\\d]*$");

   /**
    * Returns false when the clipboard service is unavailable, when both text and intent are null,
    * or when setPrimaryClip throws.
    */
   public static boolean copyToClipboard(Context context, CharSequence text, Intent intent) {
      Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
      boolean isClipboard = service instanceof ClipboardManager;
      if (isClipboard) {
         ClipboardManager manager = (ClipboardManager)service;
         ClipData clip = null;
         if (text != null) {
            clip = ClipData.newPlainText(null, text);
         }

         if (intent != null) {
            if (clip != null) {
               // When both are given, the clip holds two items: the text first, then the intent
               // with empty text.
               clip.addItem(new ClipData.Item("", intent, null));
            } else {
               clip = ClipData.newIntent(null, intent);
            }
         }

         if (clip != null) {
            try {
               manager.setPrimaryClip(clip);
            } catch (Exception e) {
               return false;
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static Spanned fromHtml(String html) {
      // Below API 24 the one-argument form is used. FROM_HTML_MODE_LEGACY keeps block elements
      // separated by blank lines on newer levels.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(html) : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
   }

   /**
    * For example, "a b&c" becomes "a+b%26c", while "abc" encodes to the same text and the original
    * instance is returned. Null, empty input or a failed encode all give "".
    */
   public static String urlEncode(String value) {
      if (!TextUtils.isEmpty(value)) {
         String encoded = null;

         try {
            encoded = URLEncoder.encode(value, "UTF-8");
         } catch (Exception e) {
         }

         // TextUtils.equals accepts a null encoded, so this check is safe to make before the null
         // check below.
         if (TextUtils.equals(value, encoded)) {
            return value;
         }

         if (encoded != null) {
            value = encoded;
            return value;
         }
      }

      value = "";
      return value;
   }
}
