/*
 * Type codes compared with MusicInfo.getType() to mark placeholder, divider, local and reserved
 * entries.
 */
package cn.garmevio.puzzleVideo.selectMusic;

/**
 * @Description 背景音乐协助类
 */
public class MusicSelectHelper {
    public final static int TYPE_PLACEHOLDER = 0x455d;
    public final static int TYPE_RESERVED = 0x9897;
    public final static int TYPE_LOCAL = 0x3249;//本地音乐类型
    public final static int TYPE_DIVIDER = 0x8751;
}
