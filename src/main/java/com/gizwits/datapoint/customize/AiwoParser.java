/*
 * Product-specific IParser that DatapointFactory registers under a fixed product key.
 */
package com.gizwits.datapoint.customize;

import com.gizwits.datapoint.Payload;
import com.gizwits.datapoint.interfaces.IParser;

public class AiwoParser implements IParser {
    @Override
    public Payload parse(String payload) {
        return null;
    }
}
