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
        // Bit fields round their last bit up to a whole byte, so 8 bits at bit offset 0 end at
        // byteOffset + 1.
        if (unit == DataUnit.Bit) {
            return byteOffset + (bitOffset + len + 7) / 8;
        } else {
            // For byte units 2 bytes at offset 4 end at 6.
            return byteOffset + len;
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
