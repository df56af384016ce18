/*
 * Serializes a name and an optional integer value as a field-tagged struct. Read fields until the
 * stop marker, then write back only what is present.
 */
package app.util;

/**
 * A named number, e.g. a page and the milliseconds spent on it.
 */
public class BaseJsonEntry implements ProtocolRecord {
    private static final FieldDesc NAME_FIELD_DESC = new FieldDesc("name", (byte) 11, (short) 1);
    private static final FieldDesc VALUE_FIELD_DESC = new FieldDesc("value", (byte) 8, (short) 2);

    public String name;
    public int value;
    /** Bit 0: value has been set. */
    public int flags;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // The loop ends at the type-0 stop field, and fields may come in any order.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 11) {
                name = iProt.readString();
            } else if (field.id == 2 && field.type == 8) {
                value = iProt.readI32();
                // Bit 0 marks the value as received, so a received 0 is written back.
                flags |= 1;
            } else {
                // Fields with an unknown id or type are skipped to stay aligned in the stream.
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        // A null name is omitted, so an empty entry is written as just the stop marker.
        if (name != null) {
            oProt.writeFieldBegin(NAME_FIELD_DESC);
            oProt.writeString(name);
        }
        // Without bit 0 the value is left out, even if the field holds a nonzero number.
        if ((flags & 1) != 0) {
            oProt.writeFieldBegin(VALUE_FIELD_DESC);
            oProt.writeI32(value);
        }
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
