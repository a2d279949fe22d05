/*
 * Lets a view record its previous and next views for switcher navigation.
 */
package cn.garmevio.pageSetting;

import android.view.View;

public interface ViewRecordInterface {
    public View getPreView();
    public View getNextView();
    public void setPreView(View view);
    public void setNextView(View view);
}
