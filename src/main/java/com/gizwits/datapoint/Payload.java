/*
 * Pairs a Command with the JSON object decoded for it; toString prints the literal null when no
 * JSON object is present.
 */
package com.gizwits.datapoint;

import com.alibaba.fastjson.JSONObject;

/**
 * Payload.
 */
public class Payload {

    private Command cmd;
    private JSONObject jsonObject;

    public Payload(Command cmd, JSONObject jsonObject) {
        this.cmd = cmd;
        this.jsonObject = jsonObject;
    }

    public Command getCommand() {
        return cmd;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "Command: " + cmd + ", json:" + ((jsonObject ==null)?"null":jsonObject.toString());
    }
}
