/*
 * Outgoing frame packed by JavaStruct in StructField order: a 2-byte check code, the body length,
 * protocol version 0x0011, a 16-byte session id, the command, the total parameter bytes, a
 * reserved short and then the parameters.
 */
package com.caldadex.soo8.socket.bean;

import struct.StructClass;
import struct.StructField;

/**
 * 发送基础数据类
 *
 */
@StructClass
public class RequestBody {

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
     * Each entry's length is recomputed and stored while summing, so this must run after every
     * mParameBinary is set; binaries of 3 and 6 bytes give 10 + 13 = 23.
     */
    public int getParamebyte() {
        int con = 0;
        for (int i = 0; i < parame.length; i++) {
            con += parame[i].getmParameLength();
        }
        return con;
    }

    /**
     * 26 equals the bytes after mBodyLength: version 2 + session 16 + command 2 + size 4 +
     * reserved 2.
     */
    public short getBodyLength() {
        return 26;
    }

}
