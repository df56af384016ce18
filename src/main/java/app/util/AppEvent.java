/*
 * Serializes a session record as a field-tagged struct through Protocol. It reads fields until the
 * stop marker, keeping id and timestamp and skipping everything else.
 */
package app.util;

import java.util.List;

/**
 * A session record (SimpleEvent is the launch of one): session id and start time.
 */
public abstract class AppEvent implements ProtocolRecord {
    private static final FieldDesc ID_FIELD_DESC = new FieldDesc("id", (byte) 11, (short) 1);
    private static final FieldDesc TIMESTAMP_FIELD_DESC = new FieldDesc("timestamp", (byte) 10, (short) 2);

    public String id;
    public long timestamp;
    public List<BaseJsonEntry> entries;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // A field of type 0 is the stop marker that ends the struct.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            // Both id and type must match, so a known id with an unexpected type is skipped
            // instead of being misread.
            if (field.id == 1 && field.type == 11) {
                id = iProt.readString();
            } else if (field.id == 2 && field.type == 10) {
                timestamp = iProt.readI64();
            } else {
                // Skipping by type keeps the stream aligned past fields this class does not know.
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        // A null id is left out, while the timestamp is always written, even when it is 0.
        if (id != null) {
            oProt.writeFieldBegin(ID_FIELD_DESC);
            oProt.writeString(id);
        }
        oProt.writeFieldBegin(TIMESTAMP_FIELD_DESC);
        oProt.writeI64(timestamp);
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
