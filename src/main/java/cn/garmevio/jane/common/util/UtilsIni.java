package cn.garmevio.jane.common.util;

import cn.garmevio.jane.util.Utils;

/**
 * The name part of the code gives the app's shared helpers (Utils): sizes scaled from the
 * 720-wide design, screen size, pressed-state drawables, versions. All of them stand in Utils.
 */
public class UtilsIni extends Utils
{
}
