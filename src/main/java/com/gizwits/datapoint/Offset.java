/*
 * Holds a byte index and a bit index for a bit field, as computed and cached by
 * Datapoint.offsetOfBit; equality compares both indices.
 */
package com.gizwits.datapoint;

public class Offset {

    /**
     * Set only by the constructor; when built by offsetOfBit, bitOffset is the position's bit
     * offset modulo 8.
     */
    private int byteOffset;
    private int bitOffset;

    public Offset(int byteOffset, int bitOffset) {
        this.byteOffset = byteOffset;
        this.bitOffset = bitOffset;
    }

    public int getByteOffset() {
        return byteOffset;
    }

    public int getBitOffset() {
        return bitOffset;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Offset) {
            Offset that = (Offset) other;
            return this.byteOffset == that.byteOffset && this.bitOffset == that.bitOffset;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Offset{" +
                "byteOffset=" + byteOffset +
                ", bitOffset=" + bitOffset +
                '}';
    }
}
