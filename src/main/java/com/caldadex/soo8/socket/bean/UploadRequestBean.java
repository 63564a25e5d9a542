/*
 * Has the same header layout as RequestBody; SocketHelper fills it for image uploads with the
 * check code "MB" and command 0x1201.
 */
package com.caldadex.soo8.socket.bean;

import struct.StructClass;
import struct.StructField;

/**
 * 发送的基础信息类
 */
@StructClass
public class UploadRequestBean {


    @StructField(order = 0)
    public byte[] mCheck = new byte[2];

    @StructField(order = 1)
    public short mBodyLength;

    @StructField(order = 2)
    public short mProtocol_version = 0x0011;

    @StructField(order = 3)
    public byte[] mSessionID = new byte[16];

    @StructField(order = 4)
    public short mCommand;

    @StructField(order = 5)
    public int mParameSize;

    @StructField(order = 6)
    public short mReservations = 0;

    @StructField(order = 7)
    public RequestParameBean[] parame;


    /**
     * Stores and sums each entry's recomputed length, so parame must be assigned and non-null
     * first; a 4-byte int entry and a 1000-byte image give 11 + 1007 = 1018.
     */
    public int getParamebyte() {
        int con = 0;
        for (int i = 0; i < parame.length; i++) {
            con += parame[i].getmParameLength();
        }
        return con;
    }

    /**
     * Again 26, the size of the header fields that follow mBodyLength.
     */
    public short getBodyLength() {
        return 26;
    }


}
