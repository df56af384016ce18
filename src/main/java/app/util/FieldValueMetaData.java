package app.util;

public class FieldValueMetaData extends org.apache.thrift.meta_data.FieldValueMetaData {
    public FieldValueMetaData(byte type) {
        super(type);
    }
}
