/*
 * Has the same six fields, order and 634-byte size as PositionExtensionPack; AlarmDataPack nests
 * this type, while PositionPack nests the other one.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

@StructClass
public class PositionExtensionPack1 implements Serializable {
    private static final long serialVersionUID = 3903840381202129050L;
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
