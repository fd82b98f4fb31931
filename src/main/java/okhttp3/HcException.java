package okhttp3;

/**
 * A header the request builder refuses, by name or by value.
 */
public class HcException extends IllegalArgumentException {

    public HcException(String message) {
        super(message);
    }

    public static final class HeaderNameIllegalException extends HcException {
        public HeaderNameIllegalException(String message) {
            super(message);
        }
    }

    public static final class HeaderValueIllegalException extends HcException {
        public HeaderValueIllegalException(String message) {
            super(message);
        }
    }
}
