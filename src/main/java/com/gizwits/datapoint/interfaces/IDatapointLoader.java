package com.gizwits.datapoint.interfaces;

/**
 * Supplies parsers for product keys that DatapointFactory has no customized parser for.
 */
public interface IDatapointLoader {
    /**
     * get parser of the product key
     * @param productKey product key
     * @return parser instance
     */
    IParser getParser(String productKey);

    /**
     * datapoint of product key changed
     * @param productKey product identity
     */
    void datapointChanged(String productKey);
}
