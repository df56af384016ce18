package app.util;

/**
 * The first activation time, sent with the first payload.
 */
public class TimeRecord implements ProtocolRecord {
    private static final FieldDesc TIME_FIELD_DESC = new FieldDesc("time", (byte) 10, (short) 1);

    public long time;

    public TimeRecord(long time) {
        this.time = time;
    }

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 10) {
                time = iProt.readI64();
            } else {
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        oProt.writeFieldBegin(TIME_FIELD_DESC);
        oProt.writeI64(time);
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
