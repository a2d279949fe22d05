package com.cyretro.jane.data;

/**
 * 类 PreviewQueryBuilder
 * 地 位 查询条件构建类
 *
 */

public final class PreviewQueryBuilder {
    /**
     * All fields start at 0 until assigned.
     */
    private int limit;
    private int offset;

    private int type;
    private int category;
    private int source;
    private int flags;
}
