/*
 * Reply frame for an upload, with the same layout as ResponseBody: two raw command bytes and one
 * parameter byte array.
 */
package com.caldadex.soo8.socket.bean;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

/**
 * 上传图片返回
 *
 */
@StructClass
public class UploadResponsetBean {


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
     * The marker ties the parsed mParameSize to the length of parame, so that many bytes are read
     * as the parameter block.
     */
    @ArrayLengthMarker(fieldName = "parame")
    @StructField(order = 5)
    public int mParameSize;

    @StructField(order = 6)
    public short mReservations;

    @StructField(order = 7)
    public byte[] parame;

    public int getBodyLength() {
        return 26;
    }


}
