/*
 * Serializes an attribute as field 1, a string, and field 2, a 64-bit number; each is written only
 * when set, and reading sets the same fields back.
 */
package app.util;

/**
 * One event attribute: a string or a number.
 */
public class Param implements ProtocolRecord {
    private static final FieldDesc STR_FIELD_DESC = new FieldDesc("str", (byte) 11, (short) 1);
    private static final FieldDesc NUM_FIELD_DESC = new FieldDesc("num", (byte) 10, (short) 2);

    public String str;
    public long num;
    /** Bit 0: num has been set. */
    public int flags;

    public void setString(String value) {
        str = value;
    }

    public void setLong(long value) {
        num = value;
        // Bit 0 is how write and isValid tell a number set to 0 from one never set, since num
        // starts at 0 either way.
        flags |= 1;
    }

    public boolean isValid() {
        return str != null || (flags & 1) != 0;
    }

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // Loops until the stop field, whose type is 0; a known id with the wrong type is skipped
        // like an unknown one.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 11) {
                str = iProt.readString();
            } else if (field.id == 2 && field.type == 10) {
                // Goes through setLong so that a number read in also sets bit 0 and is written out
                // again.
                setLong(iProt.readI64());
            } else {
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        if (str != null) {
            oProt.writeFieldBegin(STR_FIELD_DESC);
            oProt.writeString(str);
        }
        if ((flags & 1) != 0) {
            oProt.writeFieldBegin(NUM_FIELD_DESC);
            oProt.writeI64(num);
        }
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
