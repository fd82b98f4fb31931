/*
 * Base for connectionless clients. It passes the given text to its superclass but keeps a fixed
 * unsupported-method message in its own field.
 */
package app.gms;

public abstract class ConnectionlessClientBase extends com.google.android.gms.common.api.internal.zaag {
    private final String unsupportedMessage;

    public ConnectionlessClientBase(String unsupportedMessage) {
        super(unsupportedMessage);
        // The argument is ignored; the message is fixed.
        this.unsupportedMessage = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }
}
