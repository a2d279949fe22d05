package cn.garmevio.utils;

import cn.garmevio.jane.util.BitmapFactoryUtils;

/**
 * The name part of the code gives the picture decoding of BitmapFactoryUtils (a drawable, file or
 * asset, sampled, rotated and fitted into a size).
 */
public class MyBitmapFactoryV2 extends BitmapFactoryUtils
{
}
