package cn.garmevio.tianutils;

import cn.garmevio.jane.util.Utils;

/**
 * The screen data the pages share: screen size and sizes scaled from the 720-wide design, as
 * kept by Utils (init reads the screen).
 */
public class ShareData extends Utils
{
}
