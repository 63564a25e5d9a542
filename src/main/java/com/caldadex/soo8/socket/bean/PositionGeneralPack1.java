/*
 * Has the same layout and 339-byte size as PositionGeneralPack, except that Speed stays as 4 raw
 * bytes instead of being read as a float. AlarmDataPack nests this variant.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

@StructClass
public class PositionGeneralPack1 implements Serializable {
    private static final long serialVersionUID = 4747218910191445852L;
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
    public byte[] Speed = new byte[4];
    //时间yy-mm-dd hh:mm:ss
    @StructField(order = 6)
    public byte[] Time = new byte[6];
    //方向
    @StructField(order = 7)
    public byte[] Direction = new byte[1];

}
