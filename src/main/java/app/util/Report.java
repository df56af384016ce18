/*
 * Serializes a report as field 1, the timestamp (i64), field 2, the message (string), and field 3,
 * the status (i32 value). Each field is written only when set. On reading, fields are matched by
 * id and type, and anything else is skipped.
 */
package app.util;

/**
 * An error report (ErrorEvent): when, what and its status.
 */
public abstract class Report implements ProtocolRecord {
    private static final FieldDesc TIMESTAMP_FIELD_DESC = new FieldDesc("timestamp", (byte) 10, (short) 1);
    private static final FieldDesc MESSAGE_FIELD_DESC = new FieldDesc("message", (byte) 11, (short) 2);
    private static final FieldDesc STATUS_FIELD_DESC = new FieldDesc("status", (byte) 8, (short) 3);

    public long timestamp;
    public String message;
    public Status status;
    /** Bit 0: timestamp has been set. */
    public int flags;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // Reads fields until the stop field of type 0; a known id with an unexpected type is
        // skipped rather than misread.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 10) {
                timestamp = iProt.readI64();
                // Marks the timestamp as set so that write sends it again; otherwise a timestamp
                // of 0 could not be told from none.
                flags |= 1;
            } else if (field.id == 2 && field.type == 11) {
                message = iProt.readString();
            } else if (field.id == 3 && field.type == 8) {
                // Maps the wire int back to a Status by its value; write sends status.value, so
                // the same int goes back out.
                status = Status.findByValue(iProt.readI32());
            } else {
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        if ((flags & 1) != 0) {
            oProt.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oProt.writeI64(timestamp);
        }
        if (message != null) {
            oProt.writeFieldBegin(MESSAGE_FIELD_DESC);
            oProt.writeString(message);
        }
        if (status != null) {
            oProt.writeFieldBegin(STATUS_FIELD_DESC);
            oProt.writeI32(status.value);
        }
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
