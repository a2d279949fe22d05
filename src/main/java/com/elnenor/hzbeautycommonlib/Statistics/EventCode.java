/*
 * Defines integer event codes, each named after its decimal value: multiples of 16 from 16 to 144,
 * plus 256. It also sets a none value of -1 and a mask that keeps the low 20 bits.
 */
package com.elnenor.hzbeautycommonlib.Statistics;

public class EventCode {

    /**
     * Masking -1 gives 0xfffff rather than -1, so EVENT_TYPE_NONE no longer compares equal after
     * masking.
     */
    public static final int EVENT_TYPE_MASK = 0x000fffff;

    //无事件
    public static final int EVENT_TYPE_NONE = -1;

    public static final int EVENT_CODE_16 = 0x10;

    public static final int EVENT_CODE_32 = 0x20;

    public static final int EVENT_CODE_48 = 0x30;

    public static final int EVENT_CODE_64 = 0x40;

    public static final int EVENT_CODE_80 = 0x50;

    public static final int EVENT_CODE_96 = 0x60;

    public static final int EVENT_CODE_112 = 0x70;

    public static final int EVENT_CODE_128 = 0x80;

    public static final int EVENT_CODE_144 = 0x90;

    public static final int EVENT_CODE_256 = 0x100;


}
