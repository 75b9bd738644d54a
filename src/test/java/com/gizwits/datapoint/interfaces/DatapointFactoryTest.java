/*
 * Sets a loader on the factory that knows only heater_key. It then checks that aiwo_product_key
 * gets an AiwoParser though that loader would return null, and that heater_key gets the loader's
 * own object back.
 */
package com.gizwits.datapoint.interfaces;

import com.gizwits.datapoint.Datapoint;
import com.gizwits.datapoint.DatapointTest;
import com.gizwits.datapoint.customize.AiwoParser;

import org.junit.Test;

import static org.junit.Assert.*;

public class DatapointFactoryTest {

    @Test
    public void picksCustomizedParserElseTheLoaders() {
        final Datapoint heater = Datapoint.load(DatapointTest.definition());
        DatapointFactory.getInstance().setLoader(new IDatapointLoader() {
            @Override
            public IParser getParser(String productKey) {
                return "heater_key".equals(productKey) ? heater : null;
            }

            @Override
            public void datapointChanged(String productKey) {
            }
        });
        assertTrue(DatapointFactory.getInstance().getParser("aiwo_product_key") instanceof AiwoParser);
        assertSame(heater, DatapointFactory.getInstance().getParser("heater_key"));
    }
}
