package app.util;

import java.nio.charset.Charset;

public abstract class Base64Utils {
   public static String decode(String value) {
      if (value != null) {
         try {
            // Returns null for null input or any exception. Decoded with the URL-safe alphabet that
            // encode writes; the bytes become text in the platform default charset.
            String decoded = new String(android.util.Base64.decode(value, android.util.Base64.URL_SAFE));
            return decoded;
         } catch (Exception e) {
         }
      }

      return null;
   }

   public static String encode(String value) {
      if (value != null) {
         try {
            value = android.util.Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
            return value;
         } catch (Exception e) {
         }
      }

      return null;
   }
}
