package cn.garmevio.jane.page.base;

/**
 * 作用：页面执行顺序
 */

public interface BaseViewInterface {

    /**
     * Called from the BaseFrameLayoutPage constructor after onAfterInit, and before onBindData.
     */
    void onLoadData(); // load data

    void onBindData(); // bind data
}
