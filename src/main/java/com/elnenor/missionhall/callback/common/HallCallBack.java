/*
 * Keeps the callbacks the host app registers so the mission hall can hand off login, mobile
 * binding, data passing, back handling, sharing, wallet back presses and exit. Every listener
 * except the exit callback sits in a public static field. A setter called on the singleton
 * therefore replaces the one shared value, other code reads the static field directly, and
 * registering again overwrites the earlier listener.
 */
package com.elnenor.missionhall.callback.common;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;

public class HallCallBack {
    private static HallCallBack hallCallBack;

    public static OnLoginListener onLoginListener;
    public static OnBindMobileListener onBindMobileListener;
    public static OnDataTransmissionListener mListener;
    public static OnBackIsFinish onBackIsFinish;
    public static OnShareMissionHallListenter monShareMissionHallListener;

    public static OnWalletActivityBackPressedListener onWalletActivityBackPressedListener;

    /**
     * Unlike the static listeners, this lives on the singleton, so it is only reachable through
     * getInstance().
     */
    public IMHExit mIMHExit;

    public interface OnLoginListener{
        void onLogin(String page);
    }

    public interface OnBindMobileListener{
        void onBindMobile(String page);
    }

    public interface OnDataTransmissionListener{
        void dataTransmission(String data);
    }

    public interface OnBackIsFinish{
        void backIsFinish(boolean isFinish);
    }

    public interface OnShareMissionHallListenter{
        void onShare(Context mContext, ShareValueHZCommon shareValue);
    }

    public interface OnWalletActivityBackPressedListener{
        void onWalletActivityBackPressed();
    }

    public interface IMHExit{
        void onMHExit();
    }

    private HallCallBack(){}

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static HallCallBack getInstance(){
        if (hallCallBack == null) {
            synchronized (HallCallBack.class) {
                if (hallCallBack == null) {
                    hallCallBack = new HallCallBack();
                }
            }
        }

        return hallCallBack;
    }

    public void setOnLoginListener(OnLoginListener listener){
        this.onLoginListener = listener;
    }

    public void setOnBindMolileListener(OnBindMobileListener listener){
        this.onBindMobileListener = listener;
    }

    public void setOnDataTransmissionListener(OnDataTransmissionListener listener){
        this.mListener = listener;
    }

    public void setOnBackIsFinish(OnBackIsFinish onBackIsFinish) {
        this.onBackIsFinish = onBackIsFinish;
    }

    public void setOnShareMissionHallListener(OnShareMissionHallListenter listener) {
        this.monShareMissionHallListener = listener;
    }

    public void setOnWalletActivityBackPressedListener(OnWalletActivityBackPressedListener listener){
        this.onWalletActivityBackPressedListener = listener;
    }

    public void setIMHExit(IMHExit IMHExit) {
        this.mIMHExit = IMHExit;
    }
}
