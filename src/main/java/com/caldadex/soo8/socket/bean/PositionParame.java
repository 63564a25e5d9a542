package com.caldadex.soo8.socket.bean;

import struct.StructClass;
import struct.StructField;

/*
 * 实时位置，车辆位置接受基础数据
 */
@StructClass
public class PositionParame {
    //数量
    @StructField(order = 0)
    private int count;
    //位置集
    @StructField(order = 1)
    private PositionPack[] mPositionPack;

}
