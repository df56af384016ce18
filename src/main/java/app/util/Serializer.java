package app.util;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A binary Protocol writing into buffer.
 */
public final class Serializer {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final Protocol protocol;

    public Serializer() throws ProtocolException {
        try {
            protocol = new Protocol(new TBinaryProtocol(new TIOStreamTransport(buffer)));
        } catch (TTransportException e) {
            throw new ProtocolException(e);
        }
    }
}
