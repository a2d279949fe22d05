/*
 * Holds a status code, -1 until a parser sets it, and a message, and prints both.
 */
package cn.garmevio.FCLogin.entity;

public class FCBaseRespInfo {
    public int code = -1;
    public String msg;
    @Override
    public String toString() {
        return "FCBaseRespInfo{" +
                "mCode=" + code +
                ", mMsg='" + msg + "}";
    }
}
