/*
 * Lists the command kinds a payload can carry: plain, transmit, control and dynamic variants of
 * write, read, response and notify.
 */
package com.gizwits.datapoint;

public enum Command {
    Write,
    Read,
    Response,
    Notify,

    TransmitIn,
    TransmitOut,

    WriteControl,
    ReadControl,
    ResponseControl,
    NotifyControl,
    AddDeviceControl,
    DelDeviceControl,
    ListDeviceControl,
    ResponseListDeviceControl,
    NotifyChangeControl,
    StatusChangeControl,

    DynamicWrite,
    DynamicRead,
    DynamicResponse,
    DynamicNotify,
    ;
}
