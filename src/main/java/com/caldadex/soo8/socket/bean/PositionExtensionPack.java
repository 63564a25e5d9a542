/*
 * Position extension block packed in field order: a 24-byte position field, two single alarm
 * bytes, two int status words and a 600-byte address. The declared sizes total 24 + 1 + 1 + 4 + 4
 * + 600 = 634 bytes.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

/**
 * 位置扩展集
 *
 */
@StructClass
public class PositionExtensionPack implements Serializable {
    private static final long serialVersionUID = -45245643201444109L;
    //加密位置
    @StructField(order = 0)
    public byte[] EncryptPosition = new byte[24];
    //报警分类
    @StructField(order = 1)
    public byte AlarmCategory;
    //报警状态
    @StructField(order = 2)
    public byte AlarmState;
    //状态1
    @StructField(order = 3)
    public int State1;
    //状态2
    @StructField(order = 4)
    public int State2;
    //位置点地址
    @StructField(order = 5)
    public byte[] Address = new byte[600];

}
