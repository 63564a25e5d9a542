/*
 * Fixed-layout alarm record for JavaStruct, read and written in StructField order: a 48-byte id,
 * the general and extension position blocks, an oil float, a lock byte and 3 duration bytes. The
 * declared sizes add up to 48 + 339 + 634 + 4 + 1 + 3 = 1029 bytes.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

/**
 * 报警集
 *
 */
@StructClass
public class AlarmDataPack implements Serializable {
    private static final long serialVersionUID = 3725975390400756178L;
    //对象标识符
    @StructField(order = 0)
    public byte[] DataID = new byte[48];
    //位置通用集
    @StructField(order = 1)
    public PositionGeneralPack1 mPositionGeneralPack1;
    //位置扩展集
    @StructField(order = 2)
    public PositionExtensionPack1 mPositionExtensionPack1;
    //当前油量
    @StructField(order = 3)
    public float Oil;
    //上锁状态
    @StructField(order = 4)
    public byte IsLocked;
    //持续时间 小时：分钟：秒
    @StructField(order = 5)
    public byte[] Duration = new byte[3];

}
