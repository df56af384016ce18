package app.util;

/**
 * Bytes this app received and sent since the previous reading (WhiteListManager.readTrafficDelta).
 */
public class TrafficDelta implements ProtocolRecord {
    private static final FieldDesc RX_FIELD_DESC = new FieldDesc("rxBytes", (byte) 8, (short) 1);
    private static final FieldDesc TX_FIELD_DESC = new FieldDesc("txBytes", (byte) 8, (short) 2);

    public int rxBytes;
    public int txBytes;
    /** Bit 1: rxBytes, bit 0: txBytes has been set. */
    public int flags;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 8) {
                rxBytes = iProt.readI32();
                flags |= 2;
            } else if (field.id == 2 && field.type == 8) {
                txBytes = iProt.readI32();
                flags |= 1;
            } else {
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        if ((flags & 2) != 0) {
            oProt.writeFieldBegin(RX_FIELD_DESC);
            oProt.writeI32(rxBytes);
        }
        if ((flags & 1) != 0) {
            oProt.writeFieldBegin(TX_FIELD_DESC);
            oProt.writeI32(txBytes);
        }
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
