/*
 * Holds a record with four optional fields (gender, age, id, source) and serializes it with one of
 * two codecs, chosen by the protocol's scheme class. read and write look that class up in SCHEMES
 * and pass the work to a fresh codec from the matching factory. Object fields count as present
 * when they are non-null. The int age counts as present only when bit 0 of setFieldsBitfield is
 * set; both readers set that bit, and both writers and toString check it. Static blocks fill
 * SCHEMES and register an unmodifiable per-field metadata map for UserInfo.
 */
package app.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable, Cloneable, ProtocolRecord<UserInfo, UserInfo.UserInfoField> {
    private static final StructDesc STRUCT_DESC = new StructDesc("UserInfo");
    /**
     * Each descriptor pairs a field name, a type code and a field id; the standard writer emits
     * one before each present value, and ids 1 to 4 match the case labels the standard reader
     * switches on.
     */
    private static final FieldDesc GENDER_FIELD_DESC = new FieldDesc("gender", (byte) 8,
            (short) 1);
    private static final FieldDesc AGE_FIELD_DESC = new FieldDesc("age", (byte) 8,
            (short) 2);
    private static final FieldDesc ID_FIELD_DESC = new FieldDesc("id", (byte) 11,
            (short) 3);
    private static final FieldDesc SOURCE_FIELD_DESC = new FieldDesc("source",
            (byte) 11, (short) 4);

    /**
     * Gender
     */
    public Gender gender;

    /**
     * Age
     */
    public int age;

    /**
     * Id
     */
    public String id;

    /**
     * Source
     */
    public String source;
    /**
     * Needed because age is a primitive int with no null state, so an age of 0 that was read is
     * told apart from one never set.
     */
    byte setFieldsBitfield; // bit 0: age has been set
    private UserInfoField fields[] = new UserInfoField[]{
            /*
            * Gender
            */
            UserInfoField.GENDER,

            /*
            * Age
            */
            UserInfoField.AGE,

            /*
            * Id
            */
            UserInfoField.ID,

            /*
            * Source
            */
            UserInfoField.SOURCE};

    /**
     * Starts with no presence bits, so age counts as absent until a reader sets bit 0.
     */
    public UserInfo() {
        this.setFieldsBitfield = 0;
    }

    /**
     * If the protocol's scheme class is not a key in SCHEMES, the lookup returns null and this
     * call throws a NullPointerException.
     */
    @Override
    public final void read(Protocol iProt) throws ProtocolException {
        ((SchemeFactory) SCHEMES.get(iProt.getScheme())).getScheme().read(iProt, this);
    }

    /**
     * Uses the same lookup as read; the standard and tuple codecs lay out bytes differently, so a
     * record is read back with the scheme it was written with.
     */
    @Override
    public final void write(Protocol oProt) throws ProtocolException {
        ((SchemeFactory) SCHEMES.get(oProt.getScheme())).getScheme().write(oProt, this);
    }

    @Override
    public String toString() {
        // Lists only present fields, separated by commas, with first tracking whether a separator
        // is due; e.g. with only age 30 and id "a" set, the result is UserInfo(age:30, id:a).
        StringBuilder sb = new StringBuilder("UserInfo(");
        boolean first = true;

        if (this.gender != null) {
            sb.append("gender:");
            if (this.gender == null) {
                sb.append("null");
            } else {
                sb.append(this.gender);
            }
            first = false;
        }
        // Age is shown by its presence bit rather than its value, so an age of 0 that was read
        // still appears.
        if ((this.setFieldsBitfield & 1) != 0) {
            if (!first) sb.append(", ");
            sb.append("age:");
            sb.append(this.age);
            first = false;
        }
        if (this.id != null) {
            if (!first) sb.append(", ");
            sb.append("id:");
            if (this.id == null) {
                sb.append("null");
            } else {
                sb.append(this.id);
            }
            first = false;
        }
        // Source is last, so first needs no update after it.
        if (this.source != null) {
            if (!first) sb.append(", ");
            sb.append("source:");
            if (this.source == null) {
                sb.append("null");
            } else {
                sb.append(this.source);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Maps each field to its numeric id and name; the ids match the descriptors and the standard
     * reader's case labels.
     */
    public enum UserInfoField implements FieldIdEnum {
        /**
         * Gender
         */
        GENDER((short) 1, "gender"),
        /**
         * Age
         */
        AGE((short) 2, "age"),
        /**
         * Id
         */
        ID((short) 3, "id"),
        /**
         * Source
         */
        SOURCE((short) 4, "source");

        /**
         * Filled once during class initialization, keyed by each field's name.
         */
        private static final HashMap BY_NAME = new HashMap();

        static {
            for (UserInfoField field : EnumSet.allOf(UserInfoField.class)) {

                BY_NAME.put(field.fieldName, field);
            }
        }

        private final short thriftId;

        private final String fieldName;

        UserInfoField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getThriftFieldId() {
            return thriftId;
        }
    }

    /**
     * Tagged encoding: each present field is preceded by its descriptor and a stop marker ends the
     * record, so the reader takes fields in any order and passes over ids it does not know.
     */
    static final class UserInfoStandardCodec extends StandardScheme {

        /**
         * Read UserInfo from iProt
         */
        @Override
        public final void read(Protocol iProt, ProtocolRecord struct) throws ProtocolException {
            UserInfo userInfo = (UserInfo) struct;
            iProt.readStructBegin();
            // Reads field headers until one with type 0 ends the record.
            while (true) {
                FieldDesc field = iProt.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                // A known id with an unexpected type, and any unknown id, is handed to
                // ProtocolUtil.skip instead of being stored.
                switch (field.id) {
                    case 1:
                        // Type 8 is paired with readI32 and type 11 with readString, matching the
                        // descriptors the writer emits.
                        if (field.type == 8) {
                            userInfo.gender = Gender.findByValue(iProt.readI32());

                        } else {
                            ProtocolUtil.skip(iProt, field.type);

                        }
                        break;

                    case 2:
                        if (field.type == 8) {
                            userInfo.age = iProt.readI32();
                            // Marks age as present so the writers and toString include it even
                            // when the value is 0.
                            userInfo.setFieldsBitfield |= 1;

                        } else {
                            ProtocolUtil.skip(iProt, field.type);

                        }
                        break;

                    case 3:
                        if (field.type == 11) {
                            userInfo.id = iProt.readString();

                        } else {
                            ProtocolUtil.skip(iProt, field.type);

                        }
                        break;

                    case 4:
                        if (field.type == 11) {
                            userInfo.source = iProt.readString();

                        } else {
                            ProtocolUtil.skip(iProt, field.type);

                        }
                        break;

                    default:
                        ProtocolUtil.skip(iProt, field.type);

                }

            }
            iProt.readStructEnd();
        }

        /**
         * Write UserInfo to oProt
         */
        @Override
        public final void write(Protocol oProt, ProtocolRecord struct) throws ProtocolException {
            UserInfo userInfo = (UserInfo) struct;

            // Writes fields in id order and leaves absent ones out; e.g. a record with only id set
            // gives the struct start, the id descriptor and string, then the field stop and struct
            // end.
            oProt.writeStructBegin();
            if (userInfo.gender != null) {
                oProt.writeFieldBegin(GENDER_FIELD_DESC);
                // Gender goes out as its int value, which both readers turn back into a Gender
                // with Gender.findByValue.
                oProt.writeI32(userInfo.gender.value);
            }
            if ((userInfo.setFieldsBitfield & 1) != 0) {
                oProt.writeFieldBegin(AGE_FIELD_DESC);
                oProt.writeI32(userInfo.age);

            }
            if (userInfo.id != null) {
                oProt.writeFieldBegin(ID_FIELD_DESC);
                oProt.writeString(userInfo.id);
            }
            if (userInfo.source != null) {
                oProt.writeFieldBegin(SOURCE_FIELD_DESC);
                oProt.writeString(userInfo.source);
            }
            oProt.writeFieldStop();
            oProt.writeStructEnd();

        }

    }

    private static class UserInfoStandardSchemeFactory implements SchemeFactory {
        @Override
        public final Scheme getScheme() {
            return new UserInfoStandardCodec();
        }
    }

    /**
     * Compact encoding with no per-field headers: a 4-bit presence set comes first, then only the
     * present values in fixed order, so the reader and writer must agree exactly on bit positions
     * and order.
     */
    static final class UserInfoTupleCodec extends TupleScheme {

        /**
         * Read UserInfo from iProt
         */
        @Override
        public final void read(Protocol iProt, ProtocolRecord struct) throws ProtocolException {
            UserInfo userInfo = (UserInfo) struct;
            TupleProtocol iProtTuple;
            // The protocol passed in must be a TupleProtocol; any other type makes this cast throw
            // ClassCastException.
            iProtTuple = (TupleProtocol) iProt;
            // Bit i flags field id i+1; e.g. bits 1 and 2 set means an age int and then an id
            // string follow, and gender and source stay unchanged.
            BitSet incoming = iProtTuple.readBitSet(4);
            if (incoming.get(0)) {
                userInfo.gender = Gender.findByValue(iProtTuple.readI32());

            }
            if (incoming.get(1)) {
                userInfo.age = iProtTuple.readI32();
                userInfo.setFieldsBitfield |= 1;

            }
            if (incoming.get(2)) {
                userInfo.id = iProtTuple.readString();

            }
            if (incoming.get(3)) {
                userInfo.source = iProtTuple.readString();

            }

        }

        /**
         * Write UserInfo to oProt
         */
        @Override
        public final void write(Protocol oProt, ProtocolRecord struct) throws ProtocolException {
            UserInfo userInfo = (UserInfo) struct;

            TupleProtocol oProtTuple = (TupleProtocol) oProt;
            // Sets bits in the positions the reader tests: 0 gender, 1 age, 2 id, 3 source.
            BitSet optional = new BitSet();
            if (userInfo.gender != null) {
                optional.set(0);
            }
            if ((userInfo.setFieldsBitfield & 1) != 0) {
                optional.set(1);
            }
            if (userInfo.id != null) {
                optional.set(2);
            }
            if (userInfo.source != null) {
                optional.set(3);
            }
            oProtTuple.writeBitSet(optional, 4);
            // Values follow in bit order and absent fields add nothing, so this order must match
            // the reader's.
            if (userInfo.gender != null) {

                oProtTuple.writeI32(userInfo.gender.value);
            }
            if ((userInfo.setFieldsBitfield & 1) != 0) {

                oProtTuple.writeI32(userInfo.age);
            }
            if (userInfo.id != null) {

                oProtTuple.writeString(userInfo.id);
            }
            if (userInfo.source != null) {

                oProtTuple.writeString(userInfo.source);
            }
        }

    }

    private static class UserInfoTupleSchemeFactory implements SchemeFactory {
        @Override
        public final Scheme getScheme() {
            return new UserInfoTupleCodec();
        }
    }

    /**
     * Keyed by scheme class; read and write cast the value they look up to SchemeFactory.
     */
    static final HashMap SCHEMES = new HashMap();

    static {
        SCHEMES.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
    }

    private static Map<UserInfoField, FieldMetaData> metaDataMap;

    static {
        // Built as an EnumMap keyed by field, then wrapped read-only and registered with
        // FieldMetaData for UserInfo. All four entries carry the same code 2. Gender is described
        // by StructMetaData over Gender, and the others by type codes 8 and 11, which match their
        // descriptors above.
        Map tmpMap = new EnumMap(UserInfoField.class);
        tmpMap.put(UserInfoField.GENDER, new FieldMetaData("gender",
                (byte) 2,
                new StructMetaData(Gender.class)));
        tmpMap.put(UserInfoField.AGE, new FieldMetaData("age",
                (byte) 2,
                new FieldValueMetaData((byte) 8)));
        tmpMap.put(UserInfoField.ID, new FieldMetaData("id",
                (byte) 2,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(UserInfoField.SOURCE, new FieldMetaData("source",
                (byte) 2,
                new FieldValueMetaData((byte) 11)));

        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaData(UserInfo.class, metaDataMap);
    }

}
