package app.util;

/**
 * A read or write through Protocol failed; the cause is libthrift's exception.
 */
public class ProtocolException extends Exception {
    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
