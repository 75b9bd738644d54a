package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

/**
 * Field layout from the definition JSON; len counts bits or bytes depending on unit.
 */
public class Position {

    @SerializedName("bit_offset")
    private int bitOffset;
    @SerializedName("byte_offset")
    private int byteOffset;
    @SerializedName("unit")
    private DataUnit unit;
    @SerializedName("len")
    private int len;

    public int getBitOffset() {
        return bitOffset;
    }

    public int getByteOffset() {
        return byteOffset;
    }

    public DataUnit getUnit() {
        return unit;
    }

    public int getLen() {
        return len;
    }

    /**
     * Byte position just past the end of this field.
     */
    public int getByteLength() {
        // Bit fields round up with len / 8 + 1, so 8 bits ends at byteOffset + 2.
        if (unit == DataUnit.Bit) {
            return byteOffset + len / 8 + 1;
        } else {
            // For byte units the result is one past byteOffset + len, so 2 bytes at offset 4 gives
            // 7.
            return byteOffset + len + 1;
        }
    }

    @Override
    public String toString() {
        return "Position{" +
                "bitOffset=" + bitOffset +
                ", byteOffset=" + byteOffset +
                ", unit=" + unit +
                ", len=" + len +
                '}';
    }
}
