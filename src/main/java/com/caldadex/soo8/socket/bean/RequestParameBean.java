/*
 * One type-length-value parameter, packed as total length, logo, type and then the raw data bytes.
 */
package com.caldadex.soo8.socket.bean;

import struct.StructClass;
import struct.StructField;

/**
 * 请求参数
 *
 */
@StructClass
public class RequestParameBean {

    @StructField(order = 0)
    public int mParameLength;

    /**
     * Overwrites the field with the data size plus 7 header bytes (int 4, short 2, byte 1); a
     * 3-byte value gives 10.
     */
    public int getmParameLength() {
        mParameLength = mParameBinary.length + 2 + 1 + 4;
        return mParameLength;
    }

    public void setmParameLength(int mParameLength) {
        this.mParameLength = mParameLength;
    }

    @StructField(order = 1)
    public short mParameLogo;

    @StructField(order = 2)
    public byte mParameType;

    @StructField(order = 3)
    public byte[] mParameBinary;
}
