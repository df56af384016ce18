/*
 * Fills an existing Container in place from a byte array via Thrift's binary protocol. Transport
 * failures are rethrown as ProtocolException.
 */
package app.util;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Reads a record from the bytes Serializer wrote.
 */
public final class Deserializer {
    public void deserialize(Container record, byte[] bytes) throws ProtocolException {
        try {
            record.read(new Protocol(new TBinaryProtocol(new TMemoryInputTransport(bytes))));
        } catch (TTransportException e) {
            throw new ProtocolException(e);
        }
    }
}
