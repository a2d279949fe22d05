/*
 * Provides the text-editing panel for a puzzle page on top of BaseWaterAddEditText. It swaps
 * between a text overlay and an input field, and shows font, size and colour tabs in an option
 * panel. Choices are reported to an OnInputListener. Tapping a font can open a download prompt
 * that records pendingFontIndex and needsFontApply. The size list is rebuilt from the attached
 * text info, so setModel and setTextInfo must be called before setSizeList, and setSelect after
 * it, because setSelect matches the info's values against the current fontItems, fontColors and
 * sizeItems.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleBaseTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.BaseWaterAddEditText;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.widget.CustomDialog;

public class WatermatkEditText extends BaseWaterAddEditText {
    /** Heights of the editor's list area and of its top bar, which ScreenCutUtils cuts from a capture. */
    public static int bottomHeight, textHeight;
    /** The option panel's list-and-tabs height that the editor starts with. */
    public static final int PANEL_HEIGHT = MAX_HEIGHT;
    /** The option panel's height while the keyboard is closed, as it is first laid out. */
    public static final int DEFAULT_HEIGHT = PANEL_HEIGHT + Utils.scaleSize(50);
    /**
     * Choosing 13158 sends setSizeList, setSelect and toPixelSize down the PuzzleTextInfo path.
     * Any other value uses the PuzzleAddTextInfo path, or nothing, depending on textInfo's class.
     */
    private int model;
    /**
     * Supplies the font, colour, size and size range. While it is null, setSizeList and setSelect
     * do nothing and toPixelSize returns 0.
     */
    private PuzzleBaseTextInfo textInfo;
    private Context context;

    public WatermatkEditText(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Gives the whole panel the requested height and gives the list container what is left below
     * the top bar. Because bottomHeight and textHeight are static, the last call on any instance
     * wins. Example: height 600 with topBarHeight 100 gives a list of 500, so bottomHeight is 500
     * and textHeight is 100.
     */
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams btNParams = optionPanel.getLayoutParams();
        btNParams.height = height;
        optionPanel.setLayoutParams(btNParams);

        ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
        layoutParams.height = height - topBarHeight;
        listContainer.setLayoutParams(layoutParams);
        bottomHeight = layoutParams.height;
        textHeight = topBarHeight;
    }

    /**
     * Appends a new item with the given size and also leaves it in pendingItem, replacing the
     * previous one. Duplicate sizes are appended as separate items.
     */
    private void setListItemIndoSize(float size) {
        pendingItem = new ListItemInfo();
        pendingItem.setFontSize(size);
        sizeItems.add(pendingItem);
    }

    @Override
    public void initData() {
        //设置字体列表点击事件
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private String label;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A font counts as downloaded here when its preview's fontResDownload is set.
                // Items with no preview stay false.
                boolean hasDownload = false;
                if (fontItems.get(position).getTemplatePreview() != null) {
                    hasDownload = fontItems.get(position).getTemplatePreview().fontResDownload != null;
                }
                // Refreshes the item's needDownload flag from the preview before it is read at the
                // listener call and the download check below.
                if (fontItems.get(position).getTemplatePreview() != null) {
                    fontItems.get(position).setNeedDownload(fontItems.get(position).getTemplatePreview().getNeedDown());
                }
                // Only an item that is not downloading and has no fontResDownload moves the
                // selection. The listener gets the name and the download flag, the old item's
                // selected flag is cleared, and the index is updated.
                if (!fontItems.get(position).isDownloading() && !hasDownload) {
                    //如果这个列表正是选中的，或者正在下载，则不去执行
                    if (inputListener != null) {
                        inputListener.onFontChange(fontItems.get(position).getFontName(), fontItems.get(position).isNeedDownload());
                    }
                    if (selectedFontIndex != -1) {
                        fontItems.get(selectedFontIndex).setSelected(false);
                    }
                    selectedFontIndex = position;
                }

                // The prompt appears only when the item, its preview and the missing
                // fontResDownload all call for a download. With no network a toast is shown
                // instead of the dialog.
                if (fontItems.get(position).isNeedDownload()) {
                    if ((fontItems.get(position).getTemplatePreview().getNeedDown() && !hasDownload)) {
                        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            new UIAlertViewDialog(getContext())
                                    .setMessage(ChangeLanguageHelper.getString(R.string.watermatkedittext_free_download))
                                    .setCancelButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setConfirmButton(ChangeLanguageHelper.getString(R.string.watermatkedittext_download), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming starts nothing here. It only marks needsFontApply
                                    // and pendingFontIndex and refreshes the font list so the
                                    // adapter can act on them.
                                    dialog.dismiss();
                                    needsFontApply = true;
                                    pendingFontIndex = position;
                                    if (fontAdapter != null) {
                                        fontAdapter.notifyDataSetChanged();
                                    }
                                }
                            }).create().show();
                        }
                    }
                }
                // Redraws the font list on every tap, whichever branches above ran.
                fontAdapter.notifyDataSetChanged();
            }
        });


        //设置大小列表点击事件
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (inputListener != null) {
                    // Passes on the raw size stored in the item. For model 13158 that is the value
                    // already converted by toPixelSize.
                    inputListener.onSizeChange(sizeItems.get(position).getFontSize());
                }

                if (selectedSizeIndex != -1) {
                    sizeItems.get(selectedSizeIndex).setSelected(false);
                }
                selectedSizeIndex = position;
                sizeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Finishing an edit is reported to the listener through onCancel.
        if (v == saveButton) {//完成编辑
            TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_点击完成编辑, context);
            if (inputListener != null) {
                inputListener.onCancel();
            }
        } else if (v == deleteButton || v == deleteContainer) {//清空输入内容
            // If the text still equals the text given to setSourceText, it is cleared at once.
            // Otherwise the keyboard is hidden, an eighth-size capture of the main activity is
            // taken as the dialog image, and the text is cleared only from the dialog's onCancel
            // callback.
            if (getTextString().equals(originalText)) {
                inputEdit.setText("");
                setDeleteVisible(View.GONE);
            } else {
                // 隐藏软键盘
                Utils.hideSoftInput(context, getApplicationWindowToken());
                Bitmap bm = ScreenCutUtils.captureThumbnailEighth(MainActivity.getInstance());
                CustomDialog.showWithListener(MainActivity.getInstance(), bm, ChangeLanguageHelper.getString(R.string.watermatkedittext_cleartext_tips), ChangeLanguageHelper.getString(R.string.watermatkedittext_clear_no), ChangeLanguageHelper.getString(R.string.watermatkedittext_clear_yes), new CustomDialog.SimpleListener() {
                    @Override
                    public void onCancel() {
                        inputEdit.setText("");
                        setDeleteVisible(View.GONE);
                    }
                });
            }
        } else if (v == showButton) {//点击浮层，显示编辑选项
            PLog.d("text", "onClick v == mText ");
            TongJi.onEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_点击, context);
            enabled = false;
            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);
            if (inputListener != null) {
                inputListener.onHideKeyboard();
            }
            setListVisible(View.VISIBLE);
        } else if (v == inputButton) {//展示文字浮层
            // Returns to typing. The stored text is put back and fully selected, the overlay is
            // shown, and enabled stays false until the delayed task below sets it back 1000 ms
            // later.
            enabled = false;
            inputEdit.setText(text);
            setSelectFocus();
            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);
            if (inputListener != null) {
                inputListener.onShowKeyboard();
            }

            //一秒后恢复
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = true;
                }
            }, 1000);
        } else if (v == inputEdit) {
            enabled = true;
        } else if (v == fontIcon || v == fontText || v == fontRow) {//设置字体页
            TongJi.onEvent("首页/模板/编辑文字/修改文字样式/字体");
            TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_字体, context);
            fontList.setVisibility(View.VISIBLE);
            sizeList.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontText.setTextColor(Color.argb(100, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == sizeIcon || v == sizeText || v == sizeRow) {//设置大小页
            TongJi.onEvent("首页/模板/编辑文字/修改文字样式/字号");
            TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_字号, context);
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size_hover);
            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(100, 255, 255, 255));
        } else if (v == colorIcon || v == colorText || v == colorRow) {//设置颜色页
            TongJi.onEvent("首页/模板/编辑文字/修改文字样式/颜色");
            TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_颜色, context);
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color_hover);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(100, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        }
    }

    /**
     * The delete handler compares this against originalText.
     */
    public String getTextString() {
        return inputEdit.getText().toString();
    }

    /**
     * Sets the baseline that decides whether clearing needs confirmation.
     */
    public void setSourceText(String text) {
        originalText = text;
    }

    public void setDeleteVisible(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    /**
     * 打开关闭列表
     */
    public void setListVisible(int visibility) {
        tabRow.setVisibility(visibility);
        listContainer.setVisibility(visibility);
        lineDivider.setVisibility(visibility);
    }

    /**
     * 文字浮层显示隐藏
     */
    public void setTextVisible(int visibility) {
        showButton.setVisibility(visibility);
    }

    /**
     * 输入浮层显示隐藏
     */
    public void setInputVisible(int visibility) {
        inputButton.setVisibility(visibility);
    }

    /**
     * 设置输入框获得焦点，全选
     */
    public void setSelectFocus() {
        inputEdit.requestFocus();
        inputEdit.selectAll();
    }


    /**
     * Forwards to the input field and requests focus whatever the argument is. Because super is
     * not called, the panel's own focusability is left unchanged.
     */
    @Override
    public void setFocusable(boolean focusable) {
        inputEdit.setFocusable(focusable);
        inputEdit.requestFocus();
    }

    public void setCursor(int pos) {
        inputEdit.setSelection(pos);
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setTemplate(PolygonTemplate template) {

    }

    /**
     * tabIndex is also overwritten by setSizeList, which stores the maximum size in it.
     */
    public void setSelectIndex(int index) {
        tabIndex = index;
    }

    /**
     * Only the lock markers of the colour picker are hidden. The selected colour index is left
     * unchanged.
     */
    public void resetColorPicker() {
        colorLayout.hideLocks();
    }

    public void setSizeList(PolygonTemplate polygonTemplate, Rect editRect) {
    }

    /**
     * Scales size relative to oSize onto the rect's height. Example: size 20, oSize 40 and a rect
     * 300 high give 0.5 × 300 = 150.
     */
    private float scaleToRectHeight(int size, Rect rect, int oSize) {
        float scale = size / (float) oSize;
        return scale * rect.height();
    }

    /**
     * Uses the filtered hole bitmap as the panel background. If that bitmap is null or recycled,
     * or filtering yields no drawable, the fixed background resource is used instead.
     * backgroundBmp is stored in every case.
     */
    public void setContainer2Bg(Bitmap holeBmp, Bitmap backgroundBmp) {
        if (holeBmp != null && !holeBmp.isRecycled()) {
            Drawable background = Utils.toFilteredDrawableC(holeBmp);
            if (background != null) {
                optionPanel.setBackgroundDrawable(background);
            } else {
                optionPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
            }
        } else {
            optionPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
        bitmap = backgroundBmp;
    }

    public void applyTemplate(PolygonTemplate polygonTemplate, Rect rect) {
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    public void setModel(int model) {
        this.model = model;

    }

    public void setTextInfo(PuzzleBaseTextInfo info) {
        textInfo = info;
    }

    /**
     * 设置列表
     */

    public void setSizeList() {
        if (textInfo != null) {
            // For model 13158 the sizes are spread over the template's min..max range. tabIndex
            // and currentPosition are reused here to hold the max and min sizes, and textInfo must be
            // a PuzzleTextInfo.
            if (model == 13158) {
                //字号在最小与最大之间平均计算
                PuzzleTextInfo temp = (PuzzleTextInfo) textInfo;
                if (temp != null) {
                    tabIndex = temp.getTextDataInfo().getWidth();
                    currentPosition = temp.getTextDataInfo().getHeight();
                    // The step is a quarter of the max–min span, using integer division. Example:
                    // max 60 and min 20 give a step of 10, so sizes 20, 30, 40, 50 and 60 are
                    // converted to pixels. Max 22 and min 20 give a step of 0, which selects the
                    // fallback of 7, 12, 17, 22 and 22.
                    int tempN = (tabIndex - currentPosition) / 4;
                    int i = 0;
                    ListItemInfo item = null;
                    for (i = 0; i < sizeItems.size(); i++) {
                        item = sizeItems.get(i);
                        item.setSelected(false);
                        item.setTemplatePreview((TemplatePreview) null);
                        item.setThumbUrl(null);
                    }
                    sizeItems.clear();
                    if (tempN == 0) {
                        setListItemIndoSize(toPixelSize(tabIndex - 15));
                        setListItemIndoSize(toPixelSize(tabIndex - 10));
                        setListItemIndoSize(toPixelSize(tabIndex - 5));
                        setListItemIndoSize(toPixelSize(tabIndex));
                        setListItemIndoSize(toPixelSize(tabIndex));
                    } else {
                        setListItemIndoSize(toPixelSize(currentPosition));
                        setListItemIndoSize(toPixelSize(currentPosition + tempN));
                        setListItemIndoSize(toPixelSize(currentPosition + tempN * 2));
                        setListItemIndoSize(toPixelSize(currentPosition + tempN * 3));
                        setListItemIndoSize(toPixelSize(tabIndex));
                    }
                } else {
                    ListItemInfo item = null;
                    for (int i = 0; i < sizeItems.size(); i++) {
                        item = sizeItems.get(i);
                        item.setSelected(false);
                        item.setTemplatePreview((TemplatePreview) null);
                        item.setThumbUrl(null);
                    }
                    sizeItems.clear();
                }
            } else if (textInfo instanceof PuzzleAddTextInfo) {
                PuzzleAddTextInfo temp = (PuzzleAddTextInfo) textInfo;
                ListItemInfo item = null;
                for (int i = 0; i < sizeItems.size(); i++) {
                    item = sizeItems.get(i);
                    item.setSelected(false);
                    item.setTemplatePreview((TemplatePreview) null);
                    item.setThumbUrl(null);
                }
                sizeItems.clear();
                currentPosition = 10;
                tabIndex = 100;
                setListItemIndoSize(10);
                setListItemIndoSize(20);
                setListItemIndoSize(30);
                setListItemIndoSize(40);
                setListItemIndoSize(50);
                setListItemIndoSize(60);
                setListItemIndoSize(70);
                setListItemIndoSize(80);
                setListItemIndoSize(90);
                setListItemIndoSize(100);
            }
            // The size adapter is refreshed only when it exists. The font adapter is not touched
            // here.
            if (sizeAdapter != null) {
                sizeAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Reads font, colour and size from the info class that matches model. The sentinels -2 for
     * colour and -1 for size mean nothing was found. Previously set selected flags are not cleared
     * here, so call this after setSizeList has rebuilt the size list.
     */
    public void setSelect() {
        if (textInfo != null) {
            String font = null;
            int color = -2;
            int size = -1;
            if (model == 13158) {
                if (textInfo instanceof PuzzleTextInfo) {
                    PuzzleTextInfo temp = (PuzzleTextInfo) textInfo;
                    font = temp.getFont();
                    color = temp.getFontColor();
                    size = temp.getFontSize();

                }

            } else {
                if (textInfo instanceof PuzzleAddTextInfo) {
                    PuzzleAddTextInfo temp = (PuzzleAddTextInfo) textInfo;
                    font = temp.getFont();
                    color = temp.getFontColor();
                    size = temp.getFontSize();

                }

            }
            // Marks every font whose name matches. If several match, selectedFontIndex ends on the
            // last one.
            if (fontItems != null && font != null) {
                for (int i = 0; i < fontItems.size(); i++) {
                    if (fontItems.get(i).getFontName().equals(font)) {
                        selectedFontIndex = i;
                        fontItems.get(i).setSelected(true);
                    }
                }
            }

            // Colours are matched by exact int value. Each match updates the picker, so the last
            // matching index wins.
            if (fontColors != null && color != -2) {
                for (int i = 0; i < fontColors.length; i++) {
                    if (color == fontColors[i]) {
                        // 当前选中颜色
                        selectedFontPos = i;
                        colorLayout.setIndex(selectedFontPos);
                    }
                }
            }

            // For model 13158 each item's size is halved before it is compared. A difference of up
            // to 1.2 counts as a match, and the first match stops the search. Example: info size
            // 24 and item size 50 halve to 25, the difference is 1, so that item is selected.
            if (sizeItems != null && size != -1) {
                ListItemInfo itemInfo;
                for (int i = 0; i < sizeItems.size(); i++) {
                    // 当前选中字体大小比较大小
                    itemInfo = sizeItems.get(i);
                    float itemSize = itemInfo.getFontSize();
                    if (model == 13158)
                        itemSize /= 2;
                    final float newFullScreentSize = itemSize;
                    // 允许少量误差
                    if (Math.abs(size - newFullScreentSize) <= 1.2f) {
                        selectedSizeIndex = i;
                        sizeItems.get(i).setSelected(true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Converts a template size to pixels by multiplying it by the rect width over the text data's
     * Y, then truncating to int. Example: width 600 and Y 300 turn size 20 into 40. It returns 0
     * unless model is 13158 and textInfo is set.
     */
    private float toPixelSize(int size) {
        if (textInfo != null) {
            if (model == 13158) {
                PuzzleTextInfo temp = (PuzzleTextInfo) textInfo;
                return (int) (((float) temp.getRect().width() / temp.getTextDataInfo().getY()) * size);
            }
        }
        return 0;
    }
}
