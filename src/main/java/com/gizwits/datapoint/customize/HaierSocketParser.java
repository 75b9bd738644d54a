/*
 * Reads a packet's data section as newline-separated text and maps selected fields to a JSON
 * object. The data section starts at the offset AbstractParser finds after the command byte.
 */
package com.gizwits.datapoint.customize;

import com.alibaba.fastjson.JSONObject;
import com.gizwits.datapoint.interfaces.AbstractParser;

import java.util.Arrays;

public class HaierSocketParser extends AbstractParser {


    /**
     * "kwhr": 耗电量,
     * "A": 电流,
     * "mode": 模式
     */
    @Override
    protected JSONObject parseInternal(byte[] binary, int offset, boolean write) {
        // An offset outside the array yields an empty object instead of an exception.
        if(offset < 0 || offset >= binary.length) {
            return new JSONObject();
        }
        // The end index excludes the final byte, so an offset on the last byte gives an empty
        // array. The bytes are decoded with the platform default charset.
        byte[] data = Arrays.copyOfRange(binary, offset, binary.length-1);
        String[] vals = new String(data).split("\n");

        JSONObject val = new JSONObject();
        if(vals.length >= 20 && "252".equals(vals[2])) {
            val.put("kwhr", Float.parseFloat(vals[7]));
            val.put("A", Float.parseFloat(vals[10]));
            val.put("mode", vals[19]);
        }
        return val;
    }

    @Override
    protected JSONObject parseDynamic(byte[] binary, int offset) {
        return null;
    }
}
