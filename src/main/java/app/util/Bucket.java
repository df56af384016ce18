/*
 * Serializes one session's events as a field-tagged struct: the session id as name, then separate
 * lists of map, attributed and error events. Reading dispatches on field id and type, and writing
 * emits the name when non-null and then the three lists in field-id order.
 */
package app.util;

import java.util.HashMap;
import java.util.List;

/**
 * The events of one session, filed under its id.
 */
public class Bucket implements ProtocolRecord {
    private static final FieldDesc NAME_FIELD_DESC = new FieldDesc("name", (byte) 11, (short) 1);
    private static final FieldDesc MAP_EVENTS_FIELD_DESC = new FieldDesc("mapEvents", (byte) 15, (short) 2);
    private static final FieldDesc ATTRIBUTED_EVENTS_FIELD_DESC = new FieldDesc("attributedEvents", (byte) 15, (short) 3);
    private static final FieldDesc ERROR_EVENTS_FIELD_DESC = new FieldDesc("errorEvents", (byte) 15, (short) 4);

    public String name;
    public List<MapEvent> mapEvents;
    public List<AttributedEvent> attributedEvents;
    public List<ErrorEvent> errorEvents;

    @Override
    public void read(Protocol iProt) throws ProtocolException {
        iProt.readStructBegin();
        // Fields are read until the type-0 stop marker, and their order does not matter.
        for (FieldDesc field = iProt.readFieldBegin(); field.type != 0; field = iProt.readFieldBegin()) {
            if (field.id == 1 && field.type == 11) {
                name = iProt.readString();
            } else if (field.id == 2 && field.type == 15) {
                // A field present in the stream replaces the current list. The supplier here
                // creates MapEvent instances with a null first argument and an empty map.
                mapEvents = Container.readList(iProt, () -> new MapEvent(null, new HashMap()));
            } else if (field.id == 3 && field.type == 15) {
                // AttributedEvent instances start with a null first argument, an empty map and two
                // zeros.
                attributedEvents = Container.readList(iProt, () -> new AttributedEvent(null, new HashMap<String, Object>(), 0, 0));
            } else if (field.id == 4 && field.type == 15) {
                errorEvents = Container.readList(iProt, ErrorEvent::new);
            } else {
                // Unrecognized fields are skipped by type so the following fields still parse.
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
        // The lists go out in field-id order 2, 3, 4, each under its own field descriptor.
        Container.writeList(oProt, MAP_EVENTS_FIELD_DESC, mapEvents);
        Container.writeList(oProt, ATTRIBUTED_EVENTS_FIELD_DESC, attributedEvents);
        Container.writeList(oProt, ERROR_EVENTS_FIELD_DESC, errorEvents);
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
