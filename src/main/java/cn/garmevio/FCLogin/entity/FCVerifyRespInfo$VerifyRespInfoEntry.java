/*
 * Declares an empty class with no fields or methods, open to subclassing.
 */
package cn.garmevio.FCLogin.entity;

public class FCVerifyRespInfo$VerifyRespInfoEntry {
}
