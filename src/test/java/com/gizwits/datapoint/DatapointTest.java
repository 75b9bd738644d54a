/*
 * Tests Datapoint against the heater.json definition and against a generated definition of 34 bits
 * and a uint32: loading, layout queries, and decoding of base64 device frames that frame() builds.
 * The helpers definition, b64 and frame are public static so other test classes can build the same
 * inputs. Each test gets a fresh datapoint field because JUnit creates a new instance for every
 * test method.
 */
package com.gizwits.datapoint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

import static org.junit.Assert.*;

public class DatapointTest {

    private static Reader definitionReader() {
        return new InputStreamReader(DatapointTest.class.getResourceAsStream("/heater.json"), StandardCharsets.UTF_8);
    }

    /** The test definition's text: writable, readonly and alert attrs of every data type. */
    public static String definition() {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // resource text.
        return new Scanner(definitionReader()).useDelimiter("\\A").next();
    }

    public static String b64(String hex) {
        // Spaces are only there for reading; they are stripped before the hex becomes bytes and
        // then base64.
        return DatatypeConverter.printBase64Binary(DatatypeConverter.parseHexBinary(hex.replace(" ", "")));
    }

    /** A device frame: header, varint length, 00, 00 cmd, a sequence number for 0x93/0x94, action, data. */
    public static String frame(int cmd, int action, String hexData) {
        // Only commands 0x93 and 0x94 carry the four-byte sequence number 0000002A between cmd and
        // action.
        boolean sn = cmd == 0x93 || cmd == 0x94;
        String body = String.format("00 00%02X %s %02X %s", cmd, sn ? "0000002A" : "", action, hexData).replace(" ", "");
        int len = body.length() / 2;
        StringBuilder varint = new StringBuilder();
        // The varint puts the low seven bits first, with 0x80 marking that more bytes follow; a
        // 151-byte body writes 97 and then 01.
        for (; len > 0x7F; len >>= 7) {
            varint.append(String.format("%02X", len & 0x7F | 0x80));
        }
        // The tests refuse a frame that has 00000004 in place of this 00000003 header.
        return b64("00000003" + varint + String.format("%02X", len) + body);
    }

    private final Datapoint datapoint = Datapoint.load(definition());

    @Test
    public void loadsDefinitionFromReaderAndString() {
        for (Datapoint dp : Arrays.asList(Datapoint.load(definitionReader()), datapoint)) {
            assertEquals("Heater", dp.getName());
            assertEquals("heater_key", dp.getProductKey());
            assertEquals("standard", dp.getProtocolType());
            assertEquals("0x00000004", dp.getPacketVersion());
            assertEquals(15, dp.getEntities().get(0).getAttrs().size());
        }
    }

    @Test
    public void describesLayout() {
        // Five writable plus eight readonly leaves two of the 15 attrs, the alerts a_overheat and
        // a_leak; fault attrs take no bytes.
        assertEquals(5, datapoint.numOf(DataAccess.Write));
        assertEquals(8, datapoint.numOf(DataAccess.Read));
        assertEquals(15, datapoint.numofAll());
        assertEquals(1, datapoint.bytesOfFlags(false));
        assertEquals(2, datapoint.bytesOfFlags(true));
        assertEquals("a_leak", datapoint.findDataAccessAttr(DataAccess.Alert).get(1).getName());
        assertEquals(16, datapoint.bytesOf(DataAccess.Read));
        assertEquals(0, datapoint.bytesOf(DataAccess.Fault));
        assertEquals(DataType.UInt16, datapoint.findAttr("r_temp").getDataType());
        // the two bytes of w_target at byte 2 end just before byte 4
        assertEquals(4, datapoint.findAttr("w_target").getPosition().getByteLength());
        assertNull(datapoint.findAttr("missing"));
        // bit 8 of a two-byte bit area sits in its first byte
        assertEquals(new Offset(6, 0), datapoint.offsetOfBit("r_lock"));
        assertEquals(new Offset(7, 1), datapoint.offsetOfBit("r_stage"));
        assertNull(datapoint.offsetOfBit("r_temp"));
    }

    @Test
    public void decodesNotifyFrame() {
        // 0x93 carries a sequence number and action 0x04 makes the frame a Notify. 0x000186A0 is
        // 100000 for r_energy, and the last byte, 02, holds the alert bits: a_leak, the second
        // alert, is 1 and a_overheat is 0.
        Payload payload = datapoint.parse(frame(0x93, 0x04,
                "07 07 005F BEEF 0105 37 0041 000186A0 00000003 0A0B0C 02"));
        assertEquals(Command.Notify, payload.getCommand());
        JSONObject json = payload.getJsonObject();
        // w_mode's index 3 is past its list of three: the key stays with a null value
        assertTrue(json.containsKey("w_mode"));
        json.remove("w_mode");
        // ratio 1 prints "7" not "7.0"; ratio 0.5 with addition -20 turns 95 into 27.5;
        // r_lock is bit 8 of the two-byte readonly bit area
        assertEquals(JSON.parseObject("{w_switch: 1, w_level: '7', w_target: '27.5', w_code: 'BEEF',"
                + " r_door: 1, r_stage: 'cool', r_lock: 1, r_hum: '55', r_temp: '25', r_energy: '100000',"
                + " r_runtime: '1.5', r_mac: '0A0B0C', a_overheat: 0, a_leak: 1}"), json);
    }

    @Test
    public void decodesOnlyFlaggedWritableAttrsOfWriteFrame() {
        // flags 0x1B leave w_level (flag 2) out
        Payload payload = datapoint.parse(frame(0x90, 0x01, "1B 02 09 0064 1234"));
        assertEquals(Command.Write, payload.getCommand());
        assertEquals(JSON.parseObject("{w_switch: 0, w_mode: 'mid', w_target: '30.0', w_code: '1234'}"),
                payload.getJsonObject());
    }

    @Test
    public void recognisesReadRequests() {
        for (Command cmd : Arrays.asList(Command.Read, Command.DynamicRead)) {
            // The action byte is built from the Command ordinal plus one, so this test depends on
            // the order of Command's constants; with no data the payload has a command but no
            // JSON.
            Payload payload = datapoint.parse(frame(0x90, cmd.ordinal() + 1, ""));
            assertEquals(cmd, payload.getCommand());
            assertNull(payload.getJsonObject());
        }
    }

    @Test
    public void decodesDynamicNotifyFrame() {
        // flags 0x569E mark w_mode, w_level, w_target, w_code, r_lock, r_temp, r_energy, r_mac and a_leak;
        // bits, uint8, uint16s, uint32 and both binaries follow packed
        Payload payload = datapoint.parse(frame(0x91, 0x14, "569E 0E 09 0064 0041 00010000 ABCD 010203"));
        assertEquals(Command.DynamicNotify, payload.getCommand());
        assertEquals(JSON.parseObject("{w_mode: 'high', w_level: '9', w_target: '30.0', w_code: 'ABCD',"
                + " r_lock: 1, r_temp: '25', r_energy: '65536', r_mac: '010203', a_leak: 1}"), payload.getJsonObject());
    }

    @Test
    public void turnsAwayPayloadsThatAreNotDeviceFrames() {
        // In turn these have header 00000004, a length of 5 over a 4-byte body, cmd 0x92, and
        // actions 0x05 and 0x15; each gives null rather than an exception.
        assertNull(datapoint.parse(b64("00000004 04 00 0090 02")));
        assertNull(datapoint.parse(b64("00000003 05 00 0090 02")));
        assertNull(datapoint.parse(b64("00000003 04 00 0092 02")));
        assertNull(datapoint.parse(frame(0x90, 0x05, "")));
        assertNull(datapoint.parse(frame(0x90, 0x15, "")));
    }

    /** 34 readonly bools in one 5-byte bit area, then a uint32. */
    private static final Datapoint WIDE = wide();

    /**
     * 34 bits need ceil(34 / 8) = 5 bytes, which is why big sits at byte offset 5.
     */
    private static Datapoint wide() {
        StringBuilder attrs = new StringBuilder();
        for (int i = 0; i < 34; i++) {
            attrs.append(String.format("{name: 'b%d', type: 'status_readonly', data_type: 'bool',"
                    + " position: {byte_offset: 0, bit_offset: %d, len: 1, unit: 'bit'}},", i, i));
        }
        attrs.append("{name: 'big', type: 'status_readonly', data_type: 'uint32', uint_spec: {ratio: 1},"
                + " position: {byte_offset: 5, len: 4, unit: 'byte'}}");
        return Datapoint.load("{entities: [{attrs: [" + attrs + "]}]}");
    }

    @Test
    public void decodesBitsPastTheThirtySecond() {
        // the static frame, then the dynamic one with all 35 attrs flagged
        for (String frame : Arrays.asList(frame(0x90, 0x04, "0200000001 80000000"),
                frame(0x90, 0x14, "07FFFFFFFF 0200000001 80000000"))) {
            // Bits count from the last byte of the area: 01 there is b0, and 02 in the first byte
            // is bit 4 * 8 + 1 = 33. In the dynamic frame, 07FFFFFFFF sets 3 + 32 = 35 flags.
            JSONObject json = WIDE.parse(frame).getJsonObject();
            assertEquals(1, json.get("b33"));
            assertEquals(0, json.get("b32"));
            assertEquals(1, json.get("b0"));
        }
    }

    @Test
    public void decodesUInt32AtOrAbove2To31() {
        // 0x80000000 is 2^31 = 2147483648, one past the largest int; the test expects it unsigned,
        // not negative.
        assertEquals("2147483648", WIDE.parse(frame(0x90, 0x04, "0200000001 80000000")).getJsonObject().get("big"));
    }
}
