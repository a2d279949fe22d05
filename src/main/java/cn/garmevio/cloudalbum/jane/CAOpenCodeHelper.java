/*
 * Five public int constants, 0x1000 to 0x5001, used as open codes; this class never reads them
 * itself.
 */
package cn.garmevio.cloudalbum.jane;

/**
 * 打开云相册的入口代码
 */
public class CAOpenCodeHelper {
    public final static int openCodeFirst = 0x1000;
    public final static int openCodeSecond = 0x1001;
    public final static int openCodeThird = 0x3001;
    public final static int openCodeFourth = 0x3002;
    public final static int openCodeFifth = 0x5001;
}
