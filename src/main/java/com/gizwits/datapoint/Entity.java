package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entity of a definition: the attrs that a frame carries, in definition order.
 */
public class Entity {

    @SerializedName("attrs")
    private List<Attr> attrs;

    /**
     * Null when the definition has no attrs key, since Gson leaves absent fields unset.
     */
    public List<Attr> getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        return "Entity{" +
                "attrs=" + attrs +
                '}';
    }
}
