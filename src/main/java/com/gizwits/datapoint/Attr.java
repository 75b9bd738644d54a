/*
 * Holds one attr of a definition as Gson fills it from the JSON keys named in the annotations. The
 * getters hand back the fields themselves, and toString prints all six.
 */
package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One field of a definition: its access, data type and place in a frame.
 */
public class Attr {

    @SerializedName("name")
    private String name;
    /**
     * The JSON key type holds the access kind, such as status_readonly in the tests; the value
     * type comes from data_type.
     */
    @SerializedName("type")
    private DataAccess dataAccess;
    @SerializedName("data_type")
    private DataType dataType;
    @SerializedName("position")
    private Position position;
    /**
     * Labels are picked by index, and in the tests an index past the end yields a null value.
     */
    @SerializedName("enum")
    private List<String> enums;
    @SerializedName("uint_spec")
    private UIntSpec uintSpec;

    public String getName() {
        return name;
    }

    public DataAccess getDataAccess() {
        return dataAccess;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Position getPosition() {
        return position;
    }

    public List<String> getEnums() {
        return enums;
    }

    public UIntSpec getUintSpec() {
        return uintSpec;
    }

    @Override
    public String toString() {
        return "Attr{" +
                "name='" + name + '\'' +
                ", dataAccess=" + dataAccess +
                ", dataType=" + dataType +
                ", position=" + position +
                ", enums=" + enums +
                ", uintSpec=" + uintSpec +
                '}';
    }
}
