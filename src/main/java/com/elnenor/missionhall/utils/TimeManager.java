package com.elnenor.missionhall.utils;

/**
 * Start times shared between screens: a share's start and the pull-to-refresh starts.
 */
public class TimeManager {
    public static long msg_start;
    public static long ptr_bill_record;
    public static long ptr_mission_record;
}
