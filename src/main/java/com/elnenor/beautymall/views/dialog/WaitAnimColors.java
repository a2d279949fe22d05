package com.elnenor.beautymall.views.dialog;

/**
 * 等待动画的颜色座位三个属性 默认、起始、结束颜色
 *
 */

public class WaitAnimColors {
    // 默认颜色
    public static int defaultColor = 0;
    // 起始颜色
    public static int startColor = 0;
    // 终止颜色
    public static int endColor = 0;
}
