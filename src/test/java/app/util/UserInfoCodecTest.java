/*
 * Checks UserInfo's Thrift encoding. One test writes and reads back a filled and an empty UserInfo
 * with both Protocol and TupleProtocol and compares their toString. The other writes raw binary
 * fields, two of which UserInfo does not read, and expects only age to come back. Each round trip
 * writes to and reads from the same memory buffer through one protocol object.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

public class UserInfoCodecTest {

    @Test
    public void bothEncodingsRoundTrip() throws Exception {
        UserInfo ageZero = new UserInfo();
        ageZero.age = 0;
        // Sets the bit that marks age as present, so an age of 0 is still encoded and shown as
        // "age:0".
        ageZero.setFieldsBitfield |= 1;
        ageZero.gender = Gender.FEMALE;
        ageZero.source = "s";
        for (UserInfo info : new UserInfo[]{ageZero, new UserInfo()}) {
            // Each encoding gets its own 64-byte buffer; the empty UserInfo must come back empty
            // too.
            assertEquals(info.toString(), roundTrip(info, new Protocol(new TBinaryProtocol(new TMemoryBuffer(64)))));
            assertEquals(info.toString(), roundTrip(info, new TupleProtocol(new TMemoryBuffer(64))));
        }
        assertEquals("UserInfo(gender:FEMALE, age:0, source:s)", ageZero.toString());
    }

    @Test
    public void unknownFieldsAreSkipped() throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        TBinaryProtocol out = new TBinaryProtocol(buffer);
        out.writeStructBegin(new TStruct());
        // In Thrift's type codes, 11 is string and 8 is i32. Field 9, and field 3 before age, must
        // both be skipped for the result to hold age alone.
        out.writeFieldBegin(new TField("extra", (byte) 11, (short) 9));
        out.writeString("unknown");
        out.writeFieldBegin(new TField("id", (byte) 8, (short) 3));
        out.writeI32(7);
        out.writeFieldBegin(new TField("age", (byte) 8, (short) 2));
        out.writeI32(41);
        out.writeFieldStop();
        UserInfo read = new UserInfo();
        // A new Protocol wraps the writer, so reading consumes the same buffer that was just
        // written.
        read.read(new Protocol(out));
        assertEquals("UserInfo(age:41)", read.toString());
    }

    private static String roundTrip(UserInfo info, Protocol protocol) throws Exception {
        info.write(protocol);
        UserInfo read = new UserInfo();
        read.read(protocol);
        return read.toString();
    }
}
