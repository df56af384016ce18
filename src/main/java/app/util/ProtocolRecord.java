package app.util;

/**
 * A record that reads and writes itself through Protocol; F names its fields.
 */
public interface ProtocolRecord<T, F extends FieldIdEnum> {
    void read(Protocol iProt) throws ProtocolException;

    void write(Protocol oProt) throws ProtocolException;
}
