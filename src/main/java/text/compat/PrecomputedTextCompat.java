/*
 * Holds text layout parameters (paint, text direction, break strategy, hyphenation frequency) and,
 * on API 29 and later, a matching platform PrecomputedText.Params. Params comes either from its
 * Builder, with defaults for anything not set, or from an existing platform Params. isSameParams
 * compares everything except direction, and equals adds the direction check. hashCode and toString
 * read the same paint attributes, picking a locale list or a single locale by API level. The outer
 * class is abstract, implements Spannable and adds nothing beyond Params.
 */
package text.compat;

import android.os.Build;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public abstract class PrecomputedTextCompat implements Spannable {

    public static final class Params {
        /**
         * The paint is fixed at construction and each setter returns this for chaining. Every
         * Params built from one Builder holds the same TextPaint reference, so later changes to
         * that paint show up in all of them.
         */
        public static class Builder {
            private final TextPaint paint;
            private int hyphenationFrequency;
            private int breakStrategy;
            private TextDirectionHeuristic textDirection;

            public Builder(TextPaint paint) {
                this.paint = paint;
                // These defaults apply to any setting left untouched; new Builder(p).build() gives
                // high-quality breaking, normal hyphenation and FIRSTSTRONG_LTR.
                breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY;
                hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL;
                textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            }

            /**
             * Build Params
             */
            public Params build() {
                return new Params(paint, textDirection, breakStrategy, hyphenationFrequency);
            }


            /**
             * set Break Strategy
             */
            public Builder setBreakStrategy(int breakStrategy) {
                // No range check here: any int is stored and, on API 29 and later, handed to the
                // platform builder unchanged.
                this.breakStrategy = breakStrategy;
                return this;
            }

            /**
             * set Hyphenation Frequency
             */
            public Builder setHyphenationFrequency(int hyphenationFrequency) {
                this.hyphenationFrequency = hyphenationFrequency;
                return this;
            }

            /**
             * set Text Direction,
             */
            public Builder setTextDirection(TextDirectionHeuristic textDirection) {
                this.textDirection = textDirection;
                return this;
            }
        }


        /**
         * The platform counterpart, null below API 29. It is package-private, so code in this
         * package can read it but must handle the null case.
         */
        final PrecomputedText.Params params;

        private final TextPaint paint;
        private final TextDirectionHeuristic textDirection;
        private final int breakStrategy;
        private final int hyphenationFrequency;

        /**
         * Package-private, so outside callers go through Builder or the platform-Params
         * constructor. On Q and later it builds the platform Params from the same four values,
         * keeping both views in step.
         */
        Params(
                TextPaint paint,
                TextDirectionHeuristic textDirection,
                int breakStrategy,
                int hyphenationFrequency) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                params = new PrecomputedText.Params.Builder(paint)
                        .setBreakStrategy(breakStrategy)
                        .setHyphenationFrequency(hyphenationFrequency)
                        .setTextDirection(textDirection)
                        .build();
            } else {
                params = null;
            }
            this.paint = paint;
            this.textDirection = textDirection;
            this.breakStrategy = breakStrategy;
            this.hyphenationFrequency = hyphenationFrequency;
        }

        /**
         * Returns false at the first difference, checking in this order: break strategy,
         * hyphenation, size, scale, skew, letter spacing, font features, flags, elegant height,
         * locales, typeface. Text direction is not compared, so two Params differing only in
         * direction pass here but fail equals. A null param throws NullPointerException at the
         * first getter.
         */
        public boolean isSameParams(Params param) {
            if (breakStrategy != param.getBreakStrategy()) {
                return false;
            }
            if (hyphenationFrequency != param.getHyphenationFrequency()) {
                return false;
            }
            if (paint.getTextSize() != param.getTextPaint().getTextSize()) {
                return false;
            }
            if (paint.getTextScaleX() != param.getTextPaint().getTextScaleX()) {
                return false;
            }
            if (paint.getTextSkewX() != param.getTextPaint().getTextSkewX()) {
                return false;
            }
            if (paint.getLetterSpacing() != param.getTextPaint().getLetterSpacing()) {
                return false;
            }
            // TextUtils.equals accepts nulls, so two paints with no font feature settings count as
            // equal.
            if (!TextUtils.equals(paint.getFontFeatureSettings(), param.getTextPaint().getFontFeatureSettings())) {
                return false;
            }
            if (paint.getFlags() != param.getTextPaint().getFlags()) {
                return false;
            }
            if (paint.isElegantTextHeight() != param.getTextPaint().isElegantTextHeight()) {
                return false;
            }
            // getTextLocales exists only from API 24, so older versions compare the single locale
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!paint.getTextLocales().equals(param.getTextPaint().getTextLocales())) {
                    return false;
                }
            } else {
                if (!paint.getTextLocale().equals(param.getTextPaint().getTextLocale())) {
                    return false;
                }
            }
            // Two null typefaces count as the same. A null on just one side is a difference.
            if (paint.getTypeface() == null) {
                if (param.getTextPaint().getTypeface() != null) {
                    return false;
                }
            } else if (!paint.getTypeface().equals(param.getTextPaint().getTypeface())) {
                return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            Params param = (Params) o;
            if (!isSameParams(param)) {
                return false;
            }
            // Direction is compared by reference, so two distinct heuristic objects are unequal
            // even if they behave alike.
            return textDirection == param.getTextDirection();
        }

        @Override
        public int hashCode() {
            // Hashes a subset of what equals compares, leaving out font feature settings, so equal
            // objects still hash alike. The locale source follows the same API 24 split as
            // isSameParams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return ObjectsCompat.hash(paint.getTextSize(),
                        paint.getTextScaleX(),
                        paint.getTextSkewX(),
                        paint.getLetterSpacing(),
                        paint.getFlags(),
                        paint.getTextLocales(),
                        paint.getTypeface(),
                        paint.isElegantTextHeight(),
                        textDirection,
                        breakStrategy,
                        hyphenationFrequency
                );
            }
            return ObjectsCompat.hash(
                    paint.getTextSize(),
                    paint.getTextScaleX(),
                    paint.getTextSkewX(),
                    paint.getLetterSpacing(),
                    paint.getFlags(),
                    paint.getTextLocale(),
                    paint.getTypeface(),
                    paint.isElegantTextHeight(),
                    textDirection,
                    breakStrategy,
                    hyphenationFrequency
            );
        }

        @Override
        public String toString() {
            // Lists most attributes but leaves out flags and font feature settings. It adds font
            // variation settings, which only exist from API 26.
            StringBuilder builder = new StringBuilder("{");
            builder.append("textSize=" + paint.getTextSize());
            builder.append(", textScaleX=" + paint.getTextScaleX());
            builder.append(", textSkewX=" + paint.getTextSkewX());
            builder.append(", letterSpacing=" + paint.getLetterSpacing());
            builder.append(", elegantTextHeight=" + paint.isElegantTextHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.append(", textLocale=" + paint.getTextLocales());
            } else {
                builder.append(", textLocale=" + paint.getTextLocale());
            }
            builder.append(", typeface=" + paint.getTypeface());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.append(", variationSettings=" + paint.getFontVariationSettings());
            }
            builder.append(", textDir=" + textDirection);
            builder.append(", breakStrategy=" + breakStrategy);
            builder.append(", hyphenationFrequency=" + hyphenationFrequency);
            builder.append("}");
            return builder.toString();
        }

        /**
         * 返回 此 {@code Params} 对应的 {@link TextPaint TextPaint}.
         */
        public TextPaint getTextPaint() {
            return paint;
        }

        /**
         * 获取 {@link TextDirectionHeuristic} 用于使用 {@code Params}
         */
        public TextDirectionHeuristic getTextDirection() {
            return textDirection;
        }

        /**
         * 获取break strategy （换行策略）.
         * @see Builder#setBreakStrategy
         */
        public int getBreakStrategy() {
            return breakStrategy;
        }

        /**
         * 获取连字符频率.
         */
        public int getHyphenationFrequency() {
            return hyphenationFrequency;
        }

        /**
         * Copies the four values out of the platform object. It keeps the object itself only from
         * Q, so on API 28 params stays null even though one was passed in.
         */
        public Params(PrecomputedText.Params params) {
            paint = params.getTextPaint();
            textDirection = params.getTextDirection();
            breakStrategy = params.getBreakStrategy();
            hyphenationFrequency = params.getHyphenationFrequency();
            this.params = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? null : params;
        }
    }

}
