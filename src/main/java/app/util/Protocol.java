/*
 * Wraps a libthrift TProtocol so that records read and write through one class and see one checked
 * exception type. Each method makes one call on the wrapped protocol and rethrows any TException
 * as a ProtocolException with it as the cause. A struct is written as writeStructBegin, then
 * writeFieldBegin and a value for each field, then writeFieldStop and writeStructEnd. Reading
 * mirrors this: readStructBegin, then readFieldBegin in a loop until a stop field, then
 * readStructEnd.
 */
package app.util;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/**
 * The project's wire protocol: hands every call on to a libthrift protocol (binary, compact ...)
 * and reports its failures as ProtocolException.
 */
public class Protocol {
    /**
     * Package-visible so that ProtocolUtil.skip can hand the raw protocol to TProtocolUtil.
     */
    final TProtocol prot;

    public Protocol(TProtocol prot) {
        this.prot = prot;
    }

    /** Records pick their codec by this class: the tagged one here, the tuple one in TupleProtocol. */
    public Class getScheme() {
        return StandardScheme.class;
    }

    public void writeStructBegin() throws ProtocolException {
        // An empty TStruct is passed, so no struct name is given to the wrapped protocol.
        try { prot.writeStructBegin(new TStruct()); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeStructEnd() throws ProtocolException {
        try { prot.writeStructEnd(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeFieldBegin(FieldDesc field) throws ProtocolException {
        try { prot.writeFieldBegin(field); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeFieldStop() throws ProtocolException {
        try { prot.writeFieldStop(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeListBegin(byte elemType, int size) throws ProtocolException {
        // The element type and count are written up front; the count must match the number of
        // elements written after it.
        try { prot.writeListBegin(new TList(elemType, size)); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeMapBegin(byte keyType, byte valueType, int size) throws ProtocolException {
        try { prot.writeMapBegin(new TMap(keyType, valueType, size)); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeI32(int i) throws ProtocolException {
        try { prot.writeI32(i); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeI64(long i) throws ProtocolException {
        try { prot.writeI64(i); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void writeString(String s) throws ProtocolException {
        try { prot.writeString(s); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void readStructBegin() throws ProtocolException {
        try { prot.readStructBegin(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public void readStructEnd() throws ProtocolException {
        try { prot.readStructEnd(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public FieldDesc readFieldBegin() throws ProtocolException {
        try {
            org.apache.thrift.protocol.TField field = prot.readFieldBegin();
            // Copies name, type and id into the project's FieldDesc; a stop field comes back with
            // type 0, which ends the records' read loops.
            return new FieldDesc(field.name, field.type, field.id);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    /** Returns the number of elements. */
    public int readListBegin() throws ProtocolException {
        // Only the size is returned and the element type read from the wire is dropped, so the
        // caller must already know the type.
        try { return prot.readListBegin().size; } catch (TException e) { throw new ProtocolException(e); }
    }

    /** Returns the number of entries. */
    public int readMapBegin() throws ProtocolException {
        // Only the size is returned and the key and value types are dropped, so the caller must
        // already know both.
        try { return prot.readMapBegin().size; } catch (TException e) { throw new ProtocolException(e); }
    }

    public int readI32() throws ProtocolException {
        try { return prot.readI32(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public long readI64() throws ProtocolException {
        try { return prot.readI64(); } catch (TException e) { throw new ProtocolException(e); }
    }

    public String readString() throws ProtocolException {
        try { return prot.readString(); } catch (TException e) { throw new ProtocolException(e); }
    }
}
