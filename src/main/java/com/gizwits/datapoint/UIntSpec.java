/*
 * Holds the linear scaling of an unsigned field: Datapoint.calcY reads ratio and addition to turn
 * a raw value x into ratio * x + addition.
 */
package com.gizwits.datapoint;

public class UIntSpec {

    private float addition;
    /**
     * Max and min are untyped and not read by the decoding shown here.
     */
    private Object max;
    private Object min;
    private float ratio;

    public float getAddition() {
        return addition;
    }

    public Object getMax() {
        return max;
    }

    public Object getMin() {
        return min;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public String toString() {
        return "UIntSpec{" +
                "addition=" + addition +
                ", max=" + max +
                ", min=" + min +
                ", ratio=" + ratio +
                '}';
    }
}
