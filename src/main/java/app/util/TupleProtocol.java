package app.util;

import java.util.BitSet;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * The compact tuple encoding (libthrift's TTupleProtocol): records write a presence bit set and
 * then the present values, with no field ids.
 */
public class TupleProtocol extends Protocol {

    public TupleProtocol(TTransport transport) {
        super(new TTupleProtocol(transport));
    }

    @Override
    public Class getScheme() {
        return TupleScheme.class;
    }

    public void writeBitSet(BitSet bits, int width) throws ProtocolException {
        try { ((TTupleProtocol) prot).writeBitSet(bits, width); } catch (TException e) { throw new ProtocolException(e); }
    }

    public BitSet readBitSet(int width) throws ProtocolException {
        try { return ((TTupleProtocol) prot).readBitSet(width); } catch (TException e) { throw new ProtocolException(e); }
    }
}
