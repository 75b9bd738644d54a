/*
 * Maps the access strings of a JSON datapoint definition onto enum constants through Gson's
 * SerializedName names.
 */
package com.gizwits.datapoint;

import com.google.gson.annotations.SerializedName;

/**
 * data access
 */
public enum DataAccess {
    @SerializedName("status_readonly")
    Read,
    @SerializedName("status_writable")
    Write,
    @SerializedName("alert")
    Alert,
    @SerializedName("fault")
    Fault,
    ;
}
