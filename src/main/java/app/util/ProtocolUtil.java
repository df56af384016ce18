package app.util;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ProtocolUtil {
    /** Reads past one value of the given wire type, so an unknown field leaves the stream aligned. */
    public static void skip(Protocol prot, byte type) throws ProtocolException {
        try { TProtocolUtil.skip(prot.prot, type); } catch (TException e) { throw new ProtocolException(e); }
    }
}
