/*
 * Names the field types a JSON datapoint definition can declare; isBit marks Bool and Enum, which
 * Datapoint reads as packed bit fields rather than whole bytes.
 */
package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

/**
 * datapoint.type
 */
public enum DataType {
    @SerializedName("bool")
    Bool,
    @SerializedName("enum")
    Enum,
    @SerializedName("uint8")
    UInt8,
    @SerializedName("uint16")
    UInt16,
    @SerializedName("uint32")
    UInt32,
    @SerializedName("binary")
    Binary,
    ;

    public boolean isBit() {
        return this == Bool || this == Enum;
    }
}
