package app.util;

/**
 * One encoding of a record: reads it from or writes it to a protocol.
 */
public interface Scheme {
    void read(Protocol iProt, ProtocolRecord struct) throws ProtocolException;

    void write(Protocol oProt, ProtocolRecord struct) throws ProtocolException;
}
