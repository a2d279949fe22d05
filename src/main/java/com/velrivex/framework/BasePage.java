/*
 * Base page view that gives every IPage hook a do-nothing default and reports page visits to two
 * statistics services. Both page ids are looked up from PageLoader at construction. onStart
 * reports the page as started and onStop reports it as ended, each only for ids above zero.
 * Subclasses override the hooks they need.
 */
package com.velrivex.framework;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;

import java.util.HashMap;

public abstract class BasePage extends RelativeLayout implements IPage {

    private boolean started = false;

    public BasePage(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);

        loadPids(context);
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadPids(context);
    }

    public BasePage(Context context) {
        super(context);

        loadPids(context);
    }

    private void loadPids(Context context) {
        pid = PageLoader.getPageId(this);
        shencePid = PageLoader.getTitleResId(this);
    }

    /**
     * Field initializers run before the constructor body, so these -1 values are set first and
     * then replaced by loadPids.
     */
    private  int pid = -1;
    private int shencePid = -1;

    /**
     * Looks the id up again rather than returning the stored field, so setCurPid changes what
     * onStart and onStop report but not this result.
     */
    public int getPid() {
        return PageLoader.getPageId(this);
    }

    public int getPidShence() {
        return PageLoader.getTitleResId(this);
    }
    /**
     * Overrides the id used for statistics reporting; a value of zero or less turns that reporting
     * off.
     */
    public void setCurPid(int pid)
    {
        this.pid = pid;
    }

    public void setCurPidShence(int shencePid)
    {
        this.shencePid = shencePid;
    }

    public void setParams(HashMap<String, String> params) {

    }

    @Override
    public boolean onBack() {
        return false;
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if(pid > 0)
            ThirdPartyStat.endPage(getContext(), String.valueOf(pid));

        if(shencePid > 0)
            CircleShenCeStat.endPageRes(shencePid);

    }

    @Override
    public void onStart() {
        started = true;

        if(pid > 0)
            ThirdPartyStat.startPage(getContext(), String.valueOf(pid));

        if(shencePid > 0)
            CircleShenCeStat.startPageRes(shencePid);

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onRestore() {

    }

    /**
     * Delegates to Utils.invokeMethod with this page as the target, passing the name and arguments
     * through.
     */
    @Override
    public Object callMethod(String methodName, Object... args) {
        return Utils.invokeMethod(this, methodName, args);
    }

    @Override
    public void onPageResult(int siteID, String result[],
                             HashMap<String, Object> params) {

    }

    @Override
    public void onInitialize() {

    }

}
