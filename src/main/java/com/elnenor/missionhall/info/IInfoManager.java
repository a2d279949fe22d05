/*
 * Holds one static callback slot for inner ad success; setting it replaces any earlier listener.
 */
package com.elnenor.missionhall.info;

public class IInfoManager {

    public static IInnerADSuccess innerADSuccessListener;

    public interface IInnerADSuccess{
        void onInnerADSuccess();
    }

    public static void setInnerADSuccessListener(IInnerADSuccess l){
        innerADSuccessListener = l;
    }
}
