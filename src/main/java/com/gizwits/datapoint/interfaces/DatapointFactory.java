/*
 * Singleton that hands out parsers by product key. Hard-coded customized parsers take precedence,
 * and any other key is delegated to an IDatapointLoader, which must be supplied through setLoader
 * before such a lookup.
 */
package com.gizwits.datapoint.interfaces;

import com.gizwits.datapoint.customize.AiwoParser;

import java.util.HashMap;
import java.util.Map;

public class DatapointFactory {

    private static DatapointFactory instance = null;

    static {
        // The instance is created eagerly when the class loads, so getInstance never returns null.
        instance = new DatapointFactory();
    }

    private final Map<String, IParser> customizedParsers = new HashMap<>();
    private IDatapointLoader loader;

    private DatapointFactory() {
        customizedParsers.put("aiwo_product_key", new AiwoParser());
    }

    public static DatapointFactory getInstance() {
        return instance;
    }

    public void setLoader(IDatapointLoader loader) {
        this.loader = loader;
    }

    public IParser getParser(String productKey) {
        IParser parser = customizedParsers.get(productKey);
        if(parser == null) {
            // Falls back to the loader; if setLoader was never called, this throws
            // NullPointerException.
            parser = loader.getParser(productKey);
        }

        return parser;
    }
}
