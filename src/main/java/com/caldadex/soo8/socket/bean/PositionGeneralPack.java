/*
 * General position block packed in field order: a 64-byte id, two 128-byte name fields, 4 raw
 * bytes each for longitude and latitude, a float speed, 6 time bytes and one direction byte. The
 * declared sizes total 64 + 128 + 128 + 4 + 4 + 4 + 6 + 1 = 339 bytes.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

/**
 * 位置通用集
 *
 */
@StructClass
public class PositionGeneralPack implements Serializable {
    private static final long serialVersionUID = 8544426377455910050L;
    //对象标识符
    @StructField(order = 0)
    public byte[] DeviceId = new byte[64];
    //设备名称
    @StructField(order = 1)
    public byte[] EquipName = new byte[128];
    //公司名称
    @StructField(order = 2)
    public byte[] CompanyName = new byte[128];
    //经度
    @StructField(order = 3)
    public byte[] Longitude = new byte[4];
    //纬度
    @StructField(order = 4)
    public byte[] Latitude = new byte[4];
    //速度
    @StructField(order = 5)
    public float Speed;
    //时间yy-mm-dd hh:mm:ss
    @StructField(order = 6)
    public byte[] Time = new byte[6];
    //方向
    @StructField(order = 7)
    public byte[] Direction = new byte[1];

}
