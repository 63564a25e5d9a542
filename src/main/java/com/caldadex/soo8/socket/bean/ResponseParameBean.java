/*
 * The parsing counterpart of RequestParameBean, with the same field order and the same length rule
 * in getmParameLength.
 */
package com.caldadex.soo8.socket.bean;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

/**
 * 返回的基础属性
 */
@StructClass
public class ResponseParameBean {

    @ArrayLengthMarker(fieldName = "mParameBinary")
    @StructField(order = 0)
    public int mParameLength;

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

    /**
     * With this one-byte default, getmParameLength on a fresh bean returns 1 + 7 = 8 instead of
     * throwing on a null array.
     */
    @StructField(order = 3)
    public byte[] mParameBinary = new byte[]{(byte) 0xFF};
}
