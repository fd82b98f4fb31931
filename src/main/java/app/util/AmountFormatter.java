/*
 * Builds display strings for prices held as whole cents, such as "USD 12.5" for currency "USD" and
 * 1250 cents. The context and resource entry points both end in formatCents, which does all of the
 * formatting.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public abstract class AmountFormatter {

    /**
     * A null context skips the resource path, but both paths return what formatCents returns for
     * the same arguments.
     */
    public static String formatPrice(Context ctx, String symbol, long cents) {
        String priceStr;
        if (ctx != null) priceStr = AmountFormatter.formatPriceWithResources(ctx.getResources(), symbol, cents);
        else priceStr = AmountFormatter.formatCents(symbol, cents);
        return priceStr;
    }

    public static String formatPriceWithResources(Resources res, String currencySign, long cents) {
        return AmountFormatter.formatCents(currencySign, cents);
    }

    /**
     * Puts the currency and a space first, unless the currency is empty or null. It then appends
     * the whole units, then the cents with any trailing zero dropped. For 12305 this gives
     * "123.05", for 12350 it gives "123.5", and for 12300 it gives "123".
     */
    public static String formatCents(String currency, long cents) {
        StringBuilder priceBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(currency)) {
            priceBuilder.append(currency);
            priceBuilder.append(" ");
        }
        try {
            long whole = cents / 100;
            long cent = cents % 100;
            priceBuilder.append(whole);
            // When the cents part is zero, no decimal point is written at all.
            if (cent > 0) {
                priceBuilder.append('.');
                priceBuilder.append(cent / 10);
                long centRemainder = cent % 10;
                if (centRemainder > 0) priceBuilder.append(centRemainder);
            }
        } catch (Exception ex) {
            //  ignore error
        }
        return priceBuilder.toString();
    }
}
