package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A field's name, requirement and value type; records register theirs by class.
 */
public class FieldMetaData extends org.apache.thrift.meta_data.FieldMetaData {
    private static final Map<Class, Map> STRUCT_MAP = new HashMap<Class, Map>();

    public FieldMetaData(String name, byte requirementType, FieldValueMetaData valueMetaData) {
        super(name, requirementType, valueMetaData);
    }

    public static synchronized void addStructMetaData(Class structClass, Map metaDataMap) {
        STRUCT_MAP.put(structClass, metaDataMap);
    }
}
