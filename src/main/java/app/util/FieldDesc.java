package app.util;

import org.apache.thrift.protocol.TField;

/**
 * A field header on the wire: name, type (8 i32, 10 i64, 11 string, 12 struct, 13 map, 15 list,
 * 0 stop) and id.
 */
public class FieldDesc extends TField {
    public FieldDesc(String name, byte type, short id) {
        super(name, type, id);
    }
}
