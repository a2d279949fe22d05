/*
 * Two-value enum, SUCCSS or FAIL, for a login result.
 */
package cn.garmevio.event;

public enum MissionHallLoginEvent {
    SUCCSS,FAIL;
}
