/*
 * Converts one analytics payload to and from a field stream through Protocol. write emits the
 * fields in id order 1 to 9 and ends with a stop field. read loops over field headers until that
 * stop, matching each by id and type. Maps, nested records and lists go through the static helpers
 * below.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * One analytics payload: the device header, the report policy in force, traffic, the first
 * activation time, launch and error counts and pages since the last accepted upload, the launches
 * and the events by session.
 */
public class Container implements ProtocolRecord {
    /**
     * Each descriptor pairs a field's name with its wire type and id. read checks the same id and
     * type pairs, so changing one here without changing read makes that field be skipped on the
     * way back.
     */
    private static final FieldDesc HEADER_FIELD_DESC = new FieldDesc("header", (byte) 13, (short) 1);
    private static final FieldDesc CONTROL_FIELD_DESC = new FieldDesc("control", (byte) 13, (short) 2);
    private static final FieldDesc EXTRAS_FIELD_DESC = new FieldDesc("extras", (byte) 12, (short) 3);
    private static final FieldDesc PENDING_RECORD_FIELD_DESC = new FieldDesc("pendingRecord", (byte) 12, (short) 4);
    private static final FieldDesc LAUNCHES_FIELD_DESC = new FieldDesc("launches", (byte) 8, (short) 5);
    private static final FieldDesc ERRORS_FIELD_DESC = new FieldDesc("errors", (byte) 8, (short) 6);
    private static final FieldDesc PAGES_FIELD_DESC = new FieldDesc("pages", (byte) 15, (short) 7);
    private static final FieldDesc SIMPLE_EVENTS_FIELD_DESC = new FieldDesc("simpleEvents", (byte) 15, (short) 8);
    private static final FieldDesc BUCKETS_FIELD_DESC = new FieldDesc("buckets", (byte) 15, (short) 9);

    public Map<String, String> header;
    public Map<String, String> control;
    public TrafficDelta extras;
    public TimeRecord pendingRecord;
    public int launches;
    public int errors;
    public List<JsonEntry> pages;
    public List<SimpleEvent> simpleEvents;
    public List<Bucket> buckets;
    public List<AppEvent> appEvents;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // A field of type 0 is the stop marker. Every other header is followed by its value, which
        // must be consumed by a branch below or by skip to keep the stream aligned.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            // A known id with an unexpected type falls through to skip, so it is dropped rather
            // than misread. Fields absent from the stream keep whatever value this object already
            // held.
            if (field.id == 1 && field.type == 13) {
                header = readMap(iProt);
            } else if (field.id == 2 && field.type == 13) {
                control = readMap(iProt);
            } else if (field.id == 3 && field.type == 12) {
                extras = new TrafficDelta();
                extras.read(iProt);
            } else if (field.id == 4 && field.type == 12) {
                // The record is built with 0L and then filled by its own read.
                pendingRecord = new TimeRecord(0L);
                pendingRecord.read(iProt);
            } else if (field.id == 5 && field.type == 8) {
                launches = iProt.readI32();
            } else if (field.id == 6 && field.type == 8) {
                errors = iProt.readI32();
            } else if (field.id == 7 && field.type == 15) {
                pages = readList(iProt, JsonEntry::new);
            } else if (field.id == 8 && field.type == 15) {
                simpleEvents = readList(iProt, SimpleEvent::new);
            } else if (field.id == 9 && field.type == 15) {
                buckets = readList(iProt, Bucket::new);
            } else {
                ProtocolUtil.skip(iProt, field.type);
            }
        }
        iProt.readStructEnd();
    }

    @Override
    public void write(Protocol oProt) throws ProtocolException {
        oProt.writeStructBegin();
        writeMap(oProt, HEADER_FIELD_DESC, header);
        writeMap(oProt, CONTROL_FIELD_DESC, control);
        // extras and pendingRecord are written only when set, while launches and errors are always
        // written, so a zero count still travels.
        if (extras != null) {
            oProt.writeFieldBegin(EXTRAS_FIELD_DESC);
            extras.write(oProt);
        }
        if (pendingRecord != null) {
            oProt.writeFieldBegin(PENDING_RECORD_FIELD_DESC);
            pendingRecord.write(oProt);
        }
        oProt.writeFieldBegin(LAUNCHES_FIELD_DESC);
        oProt.writeI32(launches);
        oProt.writeFieldBegin(ERRORS_FIELD_DESC);
        oProt.writeI32(errors);
        // A null list is omitted and reads back as null. An empty list is written with size 0 and
        // reads back as an empty list.
        writeList(oProt, PAGES_FIELD_DESC, pages);
        writeList(oProt, SIMPLE_EVENTS_FIELD_DESC, simpleEvents);
        writeList(oProt, BUCKETS_FIELD_DESC, buckets);
        // This stop field is what ends the loop in read.
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }

    /** Writes the field and its list of records; nothing for a null list. */
    static void writeList(Protocol oProt, FieldDesc field, List<? extends ProtocolRecord> list) throws ProtocolException {
        if (list == null) {
            return;
        }
        oProt.writeFieldBegin(field);
        // Element type 12 declares every entry a nested record, and each entry writes its own
        // fields and stop marker.
        oProt.writeListBegin((byte) 12, list.size());
        for (ProtocolRecord record : list) {
            record.write(oProt);
        }
    }

    static <T extends ProtocolRecord> List<T> readList(Protocol iProt, Supplier<T> factory) throws ProtocolException {
        List<T> list = new ArrayList<T>();
        // Counts down from the size in the list header, so a size of 0 yields an empty list. The
        // factory gives a fresh record for each element, so no two elements share one object.
        for (int i = iProt.readListBegin(); i > 0; i--) {
            T record = factory.get();
            record.read(iProt);
            list.add(record);
        }
        return list;
    }

    private static void writeMap(Protocol oProt, FieldDesc field, Map<String, String> map) throws ProtocolException {
        if (map == null) {
            return;
        }
        oProt.writeFieldBegin(field);
        // Key and value types are both 11, strings. Entries go out in the map's own iteration
        // order.
        oProt.writeMapBegin((byte) 11, (byte) 11, map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            oProt.writeString(entry.getKey());
            oProt.writeString(entry.getValue());
        }
    }

    private static Map<String, String> readMap(Protocol iProt) throws ProtocolException {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = iProt.readMapBegin(); i > 0; i--) {
            // Java evaluates arguments left to right, so the first string read is the key and the
            // second the value. A repeated key keeps the later value.
            map.put(iProt.readString(), iProt.readString());
        }
        return map;
    }
}
