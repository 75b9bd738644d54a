/*
 * Checks that HaierSocketParser reads a newline-separated text report from a device frame's data.
 * It keeps kwhr, A and mode only when field 2 is 252; any other kind, or empty data, gives an
 * empty JSON object rather than null.
 */
package com.gizwits.datapoint.customize;

import com.alibaba.fastjson.JSONObject;
import com.gizwits.datapoint.Command;
import com.gizwits.datapoint.Payload;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

import static com.gizwits.datapoint.DatapointTest.frame;
import static org.junit.Assert.*;

public class HaierSocketParserTest {

    private static String report(String kind) {
        // Sixteen fields of 7 characters, one of 3 and three of 4, plus 20 newlines, make 147
        // bytes. The body is then 151 bytes, and its varint is 97 01.
        String[] fields = new String[20];
        Arrays.fill(fields, "0000000");
        fields[2] = kind;
        fields[7] = "1.25";
        fields[10] = "0.48";
        fields[19] = "auto";
        // over 127 bytes, so the frame's length takes two varint bytes; the last byte is dropped
        byte[] text = (String.join("\n", fields) + "\n").getBytes();
        return frame(0x90, 0x04, DatatypeConverter.printHexBinary(text));
    }

    @Test
    public void decodesSocketReportAndNothingElse() {
        HaierSocketParser parser = new HaierSocketParser();
        Payload payload = parser.parse(report("252"));
        assertEquals(Command.Notify, payload.getCommand());
        JSONObject json = payload.getJsonObject();
        assertEquals(1.25f, json.getFloatValue("kwhr"), 0f);
        assertEquals(0.48f, json.getFloatValue("A"), 0f);
        assertEquals("auto", json.get("mode"));
        assertEquals(3, json.size());

        assertEquals(new JSONObject(), parser.parse(report("251")).getJsonObject());
        assertEquals(new JSONObject(), parser.parse(frame(0x90, 0x04, "")).getJsonObject());
    }
}
