/*
 * One position entry: the general block, the extension block and an oil float, in that order, for
 * 339 + 634 + 4 = 977 declared bytes.
 */
package com.caldadex.soo8.socket.bean;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

/**
 * 位置集
 *
 */
@StructClass
public class PositionPack implements Serializable {
    private static final long serialVersionUID = 9150441830618393928L;
    //位置通用集
    @StructField(order = 0)
    public PositionGeneralPack mPositionGeneralPack;
    //位置扩展集
    @StructField(order = 1)
    public PositionExtensionPack mPositionExtensionPack;
    //当前油量
    @StructField(order = 2)
    public float Oil;

}
