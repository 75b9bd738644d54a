package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

/**
 * data unit - bit or byte.
 */
public enum DataUnit {
    /**
     * Decides whether Position.len counts bits or bytes.
     */
    @SerializedName("bit")
    Bit,
    @SerializedName("byte")
    Byte,
    ;
}
