/*
 * Contract for decoding a payload string; AbstractParser treats that string as base64.
 */
package com.gizwits.datapoint.interfaces;

import com.gizwits.datapoint.Payload;

public interface IParser {
    Payload parse(String payload);
}
