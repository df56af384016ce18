/*
 * Reads and writes a named event as a field-tagged struct: name, timestamp, count, duration, and a
 * map of string keys to Param structs. The flags bits record which numeric fields were read or
 * set. write emits only those fields, plus name and params when they are non-null.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named event with up to ten attributes (MapEvent, AttributedEvent).
 */
public abstract class BaseEvent implements ProtocolRecord {
    private static final FieldDesc NAME_FIELD_DESC = new FieldDesc("name", (byte) 11, (short) 1);
    private static final FieldDesc TIMESTAMP_FIELD_DESC = new FieldDesc("timestamp", (byte) 10, (short) 2);
    private static final FieldDesc COUNT_FIELD_DESC = new FieldDesc("count", (byte) 8, (short) 3);
    private static final FieldDesc DURATION_FIELD_DESC = new FieldDesc("duration", (byte) 10, (short) 4);
    private static final FieldDesc PARAMS_FIELD_DESC = new FieldDesc("params", (byte) 13, (short) 5);

    public String name;
    public long timestamp;
    public int count;
    public long duration;
    public Map<String, Param> params;
    /** Bit 0 duration, bit 1 count, bit 2 timestamp have been set. */
    public int flags;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // Fields are read until the type-0 stop marker, and they may arrive in any order.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 11) {
                name = iProt.readString();
            } else if (field.id == 2 && field.type == 10) {
                timestamp = iProt.readI64();
                // Setting the bit lets write tell a timestamp of 0 that was sent apart from one
                // that was never set.
                flags |= 4;
            } else if (field.id == 3 && field.type == 8) {
                count = iProt.readI32();
                flags |= 2;
            } else if (field.id == 4 && field.type == 10) {
                duration = iProt.readI64();
                flags |= 1;
            } else if (field.id == 5 && field.type == 13) {
                // A repeated params field replaces the earlier map instead of merging into it.
                params = new HashMap<String, Param>();
                // readMapBegin returns the entry count, and each entry is a string key followed by
                // a Param struct read in place.
                for (int i = iProt.readMapBegin(); i > 0; i--) {
                    String key = iProt.readString();
                    Param param = new Param();
                    param.read(iProt);
                    params.put(key, param);
                }
            } else {
                // Unknown or mistyped fields are skipped, so newer senders stay readable.
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        if (name != null) {
            oProt.writeFieldBegin(NAME_FIELD_DESC);
            oProt.writeString(name);
        }
        // Only set fields are written. For example, flags 6 writes timestamp and count but omits
        // duration.
        if ((flags & 4) != 0) {
            oProt.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oProt.writeI64(timestamp);
        }
        if ((flags & 2) != 0) {
            oProt.writeFieldBegin(COUNT_FIELD_DESC);
            oProt.writeI32(count);
        }
        if ((flags & 1) != 0) {
            oProt.writeFieldBegin(DURATION_FIELD_DESC);
            oProt.writeI64(duration);
        }
        if (params != null) {
            oProt.writeFieldBegin(PARAMS_FIELD_DESC);
            // The map header declares string keys (11) and struct values (12), matching the
            // writeString and Param.write calls below.
            oProt.writeMapBegin((byte) 11, (byte) 12, params.size());
            for (Map.Entry<String, Param> entry : params.entrySet()) {
                oProt.writeString(entry.getKey());
                entry.getValue().write(oProt);
            }
        }
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
