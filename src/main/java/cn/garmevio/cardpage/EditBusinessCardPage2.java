/*
 * Edits a card made of ItemView rows in itemContainer; each row has a title, an edit field, a
 * check box whose tag names the field, and an icon. setCardInfo sets the selection limit, fills
 * each row's text from a BusinessCardInfo by matching the tag, and in nonzero mode re-checks the
 * rows listed in the saved tag string. getCardInfo reads the rows back into a new
 * BusinessCardInfo. CardItemCheckListener and CardBackClickListener work through the
 * package-private fields to track selection and close the page. Each IPage hook does nothing and
 * returns false.
 */
package cn.garmevio.cardpage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.pageframework.IPage;
import com.velrivex.ctrls.ImageButton;

public class EditBusinessCardPage2 extends RelativeLayout implements IPage {
    public void onClose() {
    }

    public boolean handleBack() {
        return false;
    }

    public void onRestore() {
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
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

    /**
     * Every loop here and in CardItemCheckListener casts each child to ItemView, so this container
     * must hold nothing else.
     */
    LinearLayout itemContainer;
    int maxSelect;
    int selectedCount;
    /**
     * Nonzero lets restoreCheckedItems re-check rows; 1 also makes the confirm button call
     * getCardInfo.
     */
    int mode;
    /**
     * Comma-terminated tags of the checked rows, e.g. "name,qq,". CardItemCheckListener edits it,
     * and setCardInfo replaces it whole.
     */
    String selectedTags;
    private Context context;
    private TextView tipText;
    ImageButton backButton;
    ImageButton confirmButton;
    /**
     * Fetched on the first call to hideKeyboard and kept afterwards.
     */
    private InputMethodManager inputManager;

    protected EditBusinessCardPage2() {
        super(null);
    }

    /**
     * tipText and itemContainer must already exist. The limit is stored even when info is null,
     * and in that case row texts and checks stay as they are.
     */
    public void setCardInfo(BusinessCardInfo info,int max) {
        maxSelect = max;
        tipText.setText("本模板最多能选"+maxSelect+"项哦~");

        if (info != null) {
            int childCount = itemContainer.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                ItemView iv = (ItemView) itemContainer.getChildAt(i);
                // The first branch whose word appears in the tag wins, so the order of these tests
                // decides a tag that contains two of the words. A null value becomes empty text.
                if(iv.checkBox.getTag().toString().contains("name"))
                {
                    iv.contentEdit.setText(info.getName()==null?"":info.getName());
                }
                else if(iv.checkBox.getTag().toString().contains("mobilephone"))
                {
                    iv.contentEdit.setText(info.getMobilePhone()==null?"":info.getMobilePhone());
                }
                else if(iv.checkBox.getTag().toString().contains("phoneorfax"))
                {
                    iv.contentEdit.setText(info.getPhoneOrFax()==null?"":info.getPhoneOrFax());

                }
                else if(iv.checkBox.getTag().toString().contains("qq"))
                {
                    iv.contentEdit.setText(info.getQQ()==null?"":info.getQQ());
                }
                else if(iv.checkBox.getTag().toString().contains("company"))
                {
                    iv.contentEdit.setText(info.getCompany()==null?"":info.getCompany());
                }
                else if(iv.checkBox.getTag().toString().contains("address"))
                {
                    iv.contentEdit.setText(info.getAddress()==null?"":info.getAddress());
                }
                else if(iv.checkBox.getTag().toString().contains("email"))
                {
                    iv.contentEdit.setText(info.getEmail()==null?"":info.getEmail());
                }
                else if(iv.checkBox.getTag().toString().contains("personalhp"))
                {
                    iv.contentEdit.setText(info.getPersonalHomepage()==null?"":info.getPersonalHomepage());
                }
                else if(iv.checkBox.getTag().toString().contains("taobaohp"))
                {
                    iv.contentEdit.setText(info.getTaobaoHomepage()==null?"":info.getTaobaoHomepage());
                }
                else if(iv.checkBox.getTag().toString().contains("weidianhp"))
                {
                    iv.contentEdit.setText(info.getWeidianHomepage()==null?"":info.getWeidianHomepage());
                }
                else if(iv.checkBox.getTag().toString().contains("weibo"))
                {
                    iv.contentEdit.setText(info.getWeiboNum()==null?"":info.getWeiboNum());
                }
                else if(iv.checkBox.getTag().toString().contains("weixin"))
                {
                    iv.contentEdit.setText(info.getWeixinNum()==null?"":info.getWeixinNum());
                }
            }
            selectedTags = info.getSelectedTags();

            // Must follow the assignment above, since restoreCheckedItems reads selectedTags.
            restoreCheckedItems();
        }
    }

    /**
     * Only checks boxes and never unchecks them. Each setChecked(true) on an unchecked box fires
     * any OnCheckedChangeListener attached to it.
     */
    private void restoreCheckedItems() {
        if (mode != 0) {
            int childCount = itemContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ItemView iv = (ItemView) itemContainer.getChildAt(i);
                // Substring match against the saved string, e.g. "name,qq," contains "qq", so that
                // row is checked.
                if (selectedTags.contains(iv.checkBox.getTag().toString()))
                    iv.checkBox.setChecked(true);
            }
        }
    }


    /**
     * Every row's text is copied whether or not its box is checked; an empty field gives "". Rows
     * are matched by the same tag tests, in the same order, as setCardInfo.
     */
    public BusinessCardInfo getCardInfo() {
        BusinessCardInfo info = new BusinessCardInfo();

        int childCount = itemContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemView iv = (ItemView) itemContainer.getChildAt(i);
            if(iv.checkBox.getTag().toString().contains("name"))
            {
                info.setName(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("mobilephone"))
            {
                info.setMobilePhone(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("phoneorfax"))
            {
                info.setPhoneOrFax(iv.contentEdit.getText().toString());

            }
            else if(iv.checkBox.getTag().toString().contains("qq"))
            {
                info.setQQ(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("company"))
            {
                info.setCompany(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("address"))
            {
                info.setAddress(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("email"))
            {
               info.setEmail(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("personalhp"))
            {
                info.setPersonalHomepage(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("taobaohp"))
            {
                info.setTaobaoHomepage(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("weidianhp"))
            {
                info.setWeidianHomepage(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("weibo"))
            {
                info.setWeiboNum(iv.contentEdit.getText().toString());
            }
            else if(iv.checkBox.getTag().toString().contains("weixin"))
            {
                info.setWeixinNum(iv.contentEdit.getText().toString());
            }

        }
        // The tag string is copied as it stands, so the checked state comes back through
        // selectedTags, not through the text fields.
        info.setSelectedTags(selectedTags);


        Log.i("bbb", info.toString());


        return info;
    }

    final void hideKeyboard() {
        if (inputManager == null) {
            // "input_method" is the platform's input method service name. context must be non-null
            // here.
            inputManager = (InputMethodManager) context.getSystemService("input_method");
        }
        inputManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    class ItemView extends RelativeLayout {
        public TextView titleView;
        public EditText contentEdit;
        public CheckBox checkBox;
        public ImageView iconView;
        private int alphaValue;
        private int colorValue;

        protected ItemView() {
            super(null);
        }

        /**
         * Enabled gives opaque white text and icon alpha 255. Disabled gives alpha 255 * 36 / 255
         * = 36 and color 0x24ffffff, whose alpha byte 0x24 is also 36, so text and icon fade to
         * the same opacity, about 14%.
         */
        public void setEnabledStyle(boolean enabled) {
            if (enabled) {
                alphaValue = 255;
                colorValue = 0xffffffff;
            } else {
                alphaValue = 255 * 36 / 255;
                colorValue = 0x24ffffff;
            }
            titleView.setTextColor(colorValue);
            contentEdit.setTextColor(colorValue);
            iconView.setAlpha(alphaValue);
        }
    }
}
