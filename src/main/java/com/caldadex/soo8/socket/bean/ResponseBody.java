/*
 * Incoming frame header as unpacked by JavaStruct. Unlike RequestBody, the command stays as two
 * raw bytes and all parameters stay in one undivided byte array.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

/**
 * 服务器返回类，基础信息
 *
 */
@StructClass
public class ResponseBody implements Serializable {

    private static final long serialVersionUID = -2175274057986095483L;

    @StructField(order = 0)
    public byte[] mCheck = new byte[2];

    @StructField(order = 1)
    public short mBodyLength;

    @StructField(order = 2)
    public short mProtocol_version;

    @StructField(order = 3)
    public byte[] mSessionID = new byte[16];

    @StructField(order = 4)
    public byte[] mCommand = new byte[2];

    /**
     * The ArrayLengthMarker makes the unpacked mParameSize set how many bytes are read into
     * parame.
     */
    @ArrayLengthMarker(fieldName = "parame")
    @StructField(order = 5)
    public int mParameSize;

    @StructField(order = 6)
    public short mReservations;

    @StructField(order = 7)
    public byte[] parame;

    /**
     * Returns the same fixed 26 as the request classes and does not read mBodyLength.
     */
    public int getBodyLength() {
        return 26;
    }

}
