/*
 * Decodes a base64 device packet and hands its data to subclass hooks. locateCommand checks a
 * fixed four-byte header and a length prefix, uses a command-word byte to find where the command
 * code sits, and maps that code to a Command. parse then routes the bytes after the code by
 * command type: parseInternal with a write flag for responses, notifies and writes, parseDynamic
 * for dynamic commands, and no data for reads. A packet that fails any check yields null.
 */
package com.gizwits.datapoint.interfaces;

import com.alibaba.fastjson.JSONObject;
import com.gizwits.datapoint.Command;
import com.gizwits.datapoint.Payload;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public abstract class AbstractParser implements IParser {

    /**
     * Expected first four bytes of every packet, compared as a whole in locateCommand.
     */
    private static byte[] HEADER = {0, 0, 0, 0x03};

    protected abstract JSONObject parseInternal(byte[] binary, int index, boolean write);

    protected abstract JSONObject parseDynamic(byte[] binary, int index);

    @Override
    public Payload parse(String payload) {
        byte[] binary = DatatypeConverter.parseBase64Binary(payload);

        Location loc = locateCommand(binary);
        if(loc != null) {
            Command cmd = loc.getCmd();
            // Response, Notify and Write all go to parseInternal and differ only in the write
            // flag. Read and DynamicRead carry no data, and any command not listed here returns
            // null.
            if(cmd == Command.Response || cmd == Command.Notify) {
                JSONObject result = parseInternal(binary, loc.getPos(), false);
                return new Payload(cmd, result);
            } else if(cmd == Command.Write) {
                JSONObject result = parseInternal(binary, loc.getPos(), true);
                return new Payload(cmd, result);
            } else if(cmd == Command.Read || cmd == Command.DynamicRead) {
                return new Payload(cmd, null);
            } else if(cmd == Command.DynamicWrite || cmd == Command.DynamicResponse || cmd == Command.DynamicNotify) {
                JSONObject dynamic = parseDynamic(binary, loc.getPos());
                return new Payload(cmd, dynamic);
            }
        }

        return null;
    }

    // Variable-length integer: 7 bits per byte, high bit marks continuation; returns {bytes used, value}, or null if the data ends first
    private static int[] dynamicLength(byte[] binary, int index)
    {
        int result = 0;
        int i = 0;
        for (; i < 4; i++) {
            if (i + index >= binary.length) {
                return null;
            }
            int d = binary[i+index];
            // For example, bytes 0x96 0x01 give 0x16 = 22, then 1 << 7 = 128, so the result is {2,
            // 150}.
            result += (d & 0x7F) << (7 * i);
            if ((d & 0x80) == 0) break;
        }
        return new int[] {i+1, result};
    }


    private static class Location {
        private Command cmd;
        private int pos;

        public Location(Command cmd, int pos) {
            this.cmd = cmd;
            this.pos = pos;
        }

        public Command getCmd() {
            return cmd;
        }

        public int getPos() {
            return pos;
        }
    }

    private static Location locateCommand(byte[] binary) {
        // copyOfRange zero-pads input shorter than four bytes, and that padding cannot match
        // because HEADER ends in 0x03.
        byte[] header = Arrays.copyOfRange(binary, 0, 4);

        int pos = -1;
        if(Arrays.equals(HEADER, header)) {
            int[] dl = dynamicLength(binary, 4);

            // The length value counts every byte after the length field; for example, a one-byte
            // length of 5 needs a 10-byte packet. The minimum-size test keeps the zero byte and
            // the two-byte command word in range.
            if(dl != null && (dl[0] + dl[1] + 4) == binary.length && binary.length >= (7 + dl[0])) {
                // This is checked only when the JVM runs with assertions enabled.
                assert binary[4 + dl[0]] == 0;
                byte[] cmdBytes = Arrays.copyOfRange(binary, (5 + dl[0]), (7+dl[0]));

                // Only the second command byte selects the layout. Masking with 0xFF lets negative
                // signed bytes match cases such as 0x90.
                int bCmd = cmdBytes[1] & 0xFF;
                // For 0x90 and 0x91, the command code sits right after the command word; for 0x93
                // and 0x94, four more bytes are skipped first. Any other value leaves pos at -1,
                // so the result is null.
                switch (bCmd)
                {
                    case 0x90:
                    case 0x91:
                        pos = dl[0] + 7;
                        break;
                    case 0x93:
                    case 0x94:
                        pos = dl[0] + 11;
                        break;

                }
            }
        }

        // Codes are one-based, so the byte must lie between 1 and the number of Command constants.
        // Because Java bytes are signed, any value from 0x80 up is rejected.
        if(pos != -1 && pos <= (binary.length-1) && binary[pos] > 0 && binary[pos] <= Command.values().length) {
            // For example, code 1 maps to the first constant. The returned position is the first
            // byte after the code.
            Command cmd = Command.values()[binary[pos] - 1];
            return new Location(cmd,  pos+1);
        }

        return null;
    }

}
