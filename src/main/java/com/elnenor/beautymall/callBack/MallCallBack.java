/*
 * Holds one process-wide set of listener slots, one for each nested interface, so separate parts
 * of the app can reach each other's callbacks through a shared object. getInstance creates the
 * single instance on its first call. Each slot holds at most one listener, and each setter
 * replaces whatever was there before. Nothing here fires a listener: other code reads the public
 * fields and calls them directly, so a slot that was never set reads as null and must be checked
 * before use.
 */
package com.elnenor.beautymall.callBack;

import android.content.Context;

public class MallCallBack {
    /**
     * Created lazily by getInstance and never reset, so a listener stored here stays referenced
     * until it is replaced or, for the mission hall slot, cleared.
     */
    private static MallCallBack mCallBack;

    /**
     * Public slots are set with no null check, so passing null to a setter empties the slot the
     * same way.
     */
    public OnPwdSetSuccess mOnPwdSetSuccess;
    public OnApplySuccessfulForAfterSaleListener mOnApplySuccessfulForAfterSaleListener;
    public OnBackPress mOnBackPress;
    public NetPayLinstener mNetPayLinstener;
    public UnPaidOrderPayLinstener mUnPaidOrderPayLinstener;
    private MallCallBack() {
    }

    /**
     * Null is tested once before taking the class lock and again inside it. Only a caller that
     * sees null takes the lock, and a caller that then finds the instance already set returns that
     * instance instead of creating another.
     */
    public static MallCallBack getInstance() {
        if (mCallBack == null) {
            synchronized (MallCallBack.class) {
                if (mCallBack == null) {
                    mCallBack = new MallCallBack();
                }
            }
        }
        return mCallBack;
    }

    public void setOnBackPress(OnBackPress onBackPress){
        this.mOnBackPress = onBackPress;
    }

    public void setOnPwdSetSuccess(OnPwdSetSuccess onPwdSetSuccess) {
        this.mOnPwdSetSuccess = onPwdSetSuccess;
    }

    public void setOnApplySuccessfulForAfterSaleListener(OnApplySuccessfulForAfterSaleListener onApplySuccessfulForAfterSaleListener) {
        mOnApplySuccessfulForAfterSaleListener = onApplySuccessfulForAfterSaleListener;
    }
    public void setNetPayLinstener(NetPayLinstener netPayLinstener){
        mNetPayLinstener=netPayLinstener;
    }

    public void setUnPaidOrderPayLinstener(UnPaidOrderPayLinstener unPaidOrderPayLinstener) {
        mUnPaidOrderPayLinstener = unPaidOrderPayLinstener;
    }

    /**
     * Unlike the public slots, this one can only be reached through its setter, getter and clear
     * method.
     */
    private OpenMissionHallListener mOpenMissionHallListener;

    public ClosePlaceOrder mClosePlaceOrder;

    public void setClosePlaceOrder(ClosePlaceOrder closePlaceOrder) {
        mClosePlaceOrder = closePlaceOrder;
    }

    public void setOpenMissionHallListener(OpenMissionHallListener openMissionHallListener) {
        mOpenMissionHallListener = openMissionHallListener;
    }

    public OpenMissionHallListener getOpenMissionHallListener() {
        return mOpenMissionHallListener;
    }

    /**
     * Drops the listener so the singleton no longer references it; getOpenMissionHallListener
     * returns null after this call.
     */
    public void clearOpenMissionHallListener() {
        mOpenMissionHallListener = null;
    }

    public updateErrorInfoListener mUpdateErrorInfoListener;

    /**
     * Replaces any listener already held in this slot; the previous listener is no longer
     * reachable through the singleton.
     */
    public void setupdateErrorInfoListener(updateErrorInfoListener mUpdateError) {
        this.mUpdateErrorInfoListener = mUpdateError;
    }

    public upDateAllFlashSaleInfoListener mUpDateAllFlashSaleInfoListener;

    public void setUpDateAllFlashSaleInfoListener(upDateAllFlashSaleInfoListener mUpDateAllFlashSaleInfo) {
        this.mUpDateAllFlashSaleInfoListener = mUpDateAllFlashSaleInfo;
    }

    public noActivityListener mNoActivityListener;

    public void setNoActivityListener(noActivityListener mNoActivity) {
        this.mNoActivityListener = mNoActivity;
    }

    public needRefreshAllListener mNeedRefreshAllListener;

    public void setNeedRefreshAllListener(needRefreshAllListener mNeedRefreshAllListener) {
        this.mNeedRefreshAllListener = mNeedRefreshAllListener;
    }

    public refreshFinishListener mRefreshFinishListener;

    public void setRefreshFinishListener(refreshFinishListener mRefreshFinishListener) {
        this.mRefreshFinishListener = mRefreshFinishListener;
    }


    public interface refreshFinishListener {
        void waittingDialogDismiss(boolean isDissmiss);
    }

    public interface needRefreshAllListener {
        void refreshAll(boolean isrefresh);
    }

    public interface noActivityListener {
        void hideActivityPage(boolean isHide);
    }

    public interface upDateAllFlashSaleInfoListener {
        void upDateAllFlashSaleInfo(boolean isFlashSale, int mode2Or3);
    }

    public interface updateErrorInfoListener {
        void updateErrorInfo(boolean mode2Or3);
    }

    public interface OpenMissionHallListener {
        void open(Context context, String activityId);
    }

    public interface OnPwdSetSuccess {
        void setPwdSuccess();
    }

    public interface OnApplySuccessfulForAfterSaleListener {
        void onApplySuccessfulForAfterSale();
    }

    /**
     * One listener receives all three payment outcomes, so the code that fires it chooses which
     * method to call.
     */
    public interface NetPayLinstener {
        void netPaySuccess();

        void netPayCancel();

        void netPayfail();
    }

    public interface UnPaidOrderPayLinstener {
        void unPaidOrderPaySuccess();
    }

    public interface ClosePlaceOrder {
        void closePlaceOrder();
    }
    /**
     * Receives a flag with each call, so one listener handles both values rather than having two
     * methods.
     */
    public interface OnBackPress{
        void onActivityBackPress(boolean isBackPress);
    }

}
