/*
 * Declares an empty final class with no fields or methods.
 */
package cn.garmevio.FCLogin.entity;

public final class FCBaseRespInfo$FCBaseRespInfoEntry {
}
