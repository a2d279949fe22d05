/*
 * Drives a text style panel: tabs switch between a font list, a size list and a color layout, and
 * the choices made in them go to OnInputListener. The constructor fills sizeItems with ten sizes
 * from 17 to 80 in steps of 7. initData wires the two lists: a font click either applies the font
 * or, for a font still to be fetched, asks to download it, and a size click reports its size.
 * onClick runs the base class handler first and then covers save, delete, switching between typing
 * and styling, and tab changes. applyTextInfo syncs selectedFontIndex, selectedSizeIndex and the
 * color index from a TextInfo, and the adapters are refreshed so they redraw.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.ui.CircleButtonV2;

import java.util.ArrayList;

public class WaterAddEditText extends BaseWaterAddEditText {

    protected ArrayList<CircleButtonV2> circleButtons;
    /**
     * Item size is 8.8% of the screen width, so 1080 gives 95 after the cast truncates 95.04.
     */
    private int itemSize = (int) (Utils.getScreenWidth() * 0.088);

    public WaterAddEditText(Context context) {
        super(context);
        // 简单调节下布局
        if (Utils.screenWidth == 480 && Utils.screenHeight == 800) {
            // On a 480x800 screen the list is made shorter: 800 * 0.514 gives 411, minus
            // topBarHeight.
            panelHeight = (int) (Utils.screenHeight * 0.514) - topBarHeight;
        }

        //初始化字号集合
        for (int i = 1; i <= 10; i++) {
            pendingItem = new ListItemInfo();
            pendingItem.setFontSize(10.0f + i * 7.0f);

            sizeItems.add(pendingItem);
        }
    }

    public void setListFrameHeight(int h) {
        // The outer container holds the bar, the list and one extra pixel: topBarHeight 100 and h 400
        // give 501.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight + h + 1);
        optionPanel.setLayoutParams(layoutParams);

        // The list container gets exactly h, while optionPanel above also includes the bar and the
        // extra pixel.
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        listContainer.setLayoutParams(paras);
    }

    @Override
    public void initData() {
        // 字体列表监听
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // needDownload is set when the item's preview carries a fontResDownload value; the
                // preview's getNeedDown is then copied into the item's own flag.
                boolean needDownload = false;
                if (fontItems.get(position).getTemplatePreview() != null) {
                    if (fontItems.get(position).getTemplatePreview().fontResDownload != null) {
                        needDownload = true;
                    }
                }

                // 模板下载网络字体
                if (fontItems.get(position).getTemplatePreview() != null) {
                    fontItems.get(position).setNeedDownload(fontItems.get(position).getTemplatePreview().getNeedDown());
                }

                // A font needing no fetch is reported with isDownloadable and becomes selected.
                // The branches below can report the same font again with false, so a ready font
                // may reach onFontChange twice.
                if (!fontItems.get(position).isNeedDownload() && !needDownload) {
                    // Whether the font is an online one goes with the font change.
                    if (inputListener != null) {
                        inputListener.onFontChange(fontItems.get(position).getFontName(), fontItems.get(position).isDownloadable());
                    }

                    // Deselects the previous font. selectedFontIndex stays -1 until a font has been
                    // selected.
                    if (selectedFontIndex != -1) {
                        fontItems.get(selectedFontIndex).setSelected(false);
                    }
                    selectedFontIndex = position;
                }

                // For an online font that is still to be fetched, having no network shows a toast
                // and changes nothing. On confirm, needsFontApply and pendingFontIndex are set and the
                // adapter is refreshed so it redraws.
                if (fontItems.get(position).isDownloadable()) {
                    if (fontItems.get(position).getTemplatePreview().getNeedDown() && !needDownload) {
                        if (!NetWorkUtils.isNetworkConnected(getContext())) {
                            Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            new UIAlertViewDialog(getContext())
                                    .setMessage("免费下载此字体？")
                                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    needsFontApply = true;
                                    pendingFontIndex = position;
                                    fontAdapter.notifyDataSetChanged();
                                }
                            }).create().show();
                        }
                    } else {
                        if (!needDownload)
                            inputListener.onFontChange(fontItems.get(position).getFontName(), false);
                    }
                } else {
                    inputListener.onFontChange(fontItems.get(position).getFontName(), false);
                }

                // The adapter is refreshed on every click, whichever branch ran.
                fontAdapter.notifyDataSetChanged();
            }
        });

        // 字号列表监听
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (inputListener != null) {
                    inputListener.onSizeChange(sizeItems.get(position).getFontSize());
                }

                // Only the previously selected size is cleared. A selectedSizeIndex of -1 means no size is
                // selected.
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
        // The base handler runs first, and then the matching branch here runs as well.
        super.onClick(v);
        if (v == saveButton) {
            if (inputListener != null) {
                inputListener.onCancel();
            }
        } else if (v == deleteButton || v == deleteContainer) {
            // Compares with a fixed string, not with originalText set by setSourceText; a match
            // clears the field without a dialog.
            if (getTextString().equals("你好·时光")) {
                inputEdit.setText("");
                setDeleteVisible(View.GONE);
            } else {
                AlertDialog dialog = new AlertDialog(getContext());
                dialog.setMessageText("是否清除所有文字？");
                dialog.addButton("取消", null);
                dialog.addButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputEdit.setText("");
                        setDeleteVisible(View.GONE);
                    }
                });
                dialog.show();
            }
        } else if (v == showButton) {
            // Switches to styling: showButton hides, inputButton shows, the keyboard is asked to
            // hide, and the tab row, lists and divider appear.
            TongJi.addEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            enabled = false;

            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);

            if (inputListener != null) {
                inputListener.onHideKeyboard();
            }
            setListVisible(View.VISIBLE);
        } else if (v == inputButton) {
            // Restores text and focuses it. enabled becomes true only 1000 ms later.
            inputEdit.setText(text);
            enabled = false;

            setSelectFocus();

            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);

            if (inputListener != null) {
                inputListener.onShowKeyboard();
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = true;
                }
            }, 1000);
        } else if (v == fontIcon || v == fontText || v == fontRow) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/字体");
            fontList.setVisibility(View.VISIBLE);
            sizeList.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);

            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);

            fontText.setTextColor(Color.argb(100, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == colorIcon || v == colorText || v == colorRow) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/颜色");
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);

            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color_hover);
            sizeIcon.setImageResource(R.drawable.text_size);

            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(100, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));

        } else if (v == sizeIcon || v == sizeText || v == sizeRow) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/字号");
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);

            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size_hover);

            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(100, 255, 255, 255));

        } else if (v == inputEdit) {
            // A tap on the field sets enabled at once, without the 1000 ms wait used by
            // inputButton.
            enabled = true;
        }
    }

    public String getTextString() {
        return inputEdit.getText().toString();
    }

    public void setSourceText(String source) {
        originalText = source;
    }

    public EditText getEditText() {
        return inputEdit;
    }

    public void resetState() {

    }

    public void setDeleteVisible(int visible) {
        deleteButton.setVisibility(visible);
    }

    public void setListVisible(int visible) {
        // Tab row, list container and divider always change visibility together.
        tabRow.setVisibility(visible);
        listContainer.setVisibility(visible);
        lineDivider.setVisibility(visible);
    }

    public void setTextVisible(int visible) {
        showButton.setVisibility(visible);
    }

    public void setInputVisible(int visible) {
        inputButton.setVisibility(visible);
    }

    public void setSelectFocus() {
        inputEdit.requestFocus();
        inputEdit.selectAll();
    }

    public void setCursor(int i) {
        inputEdit.setSelection(i);
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    // 设置背景
    public void setContainer2Bg(Bitmap bitmap, Bitmap image) {
        // A null or recycled bitmap falls back to the default background. bitmap is stored
        // either way.
        if (bitmap != null && !bitmap.isRecycled()) {
            optionPanel.setBackgroundDrawable(Utils.toDrawable(bitmap));
        } else {
            optionPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
        bitmap = image;
    }

    public void setSelectIndex(int selectEditTextViewIndex) {
        // Stored as tabIndex.
        tabIndex = selectEditTextViewIndex;
    }

    public void applyTextInfo(TextInfo textInfo) {
        // All selection flags are cleared first, so a value with no match leaves the index at -1.
        selectedFontIndex = -1;
        selectedSizeIndex = -1;
        for (int i = 0; i < fontItems.size(); i++) {
            fontItems.get(i).setSelected(false);
        }
        for (int i = 0; i < sizeItems.size(); i++) {
            sizeItems.get(i).setSelected(false);
        }
        for (int i = 0; i < fontItems.size(); i++) {
            // The loop does not break, so the last case-insensitive match wins.
            if (textInfo.fontName.equalsIgnoreCase(fontItems.get(i).getFontName())) {
                selectedFontIndex = i;
            }
        }
        for (int i = 0; i < sizeItems.size(); i++) {
            // Exact float comparison: a fontSize of 24 selects index 1, while 25 matches nothing
            // and leaves -1.
            if (textInfo.fontSize == sizeItems.get(i).getFontSize()) {
                selectedSizeIndex = i;
            }
        }
        // 应用到页面表象
        // The first case-insensitive match among the panel's colors is marked in the color layout.
        for (int i = 0; i < fontColorInfos.size(); i++) {
            if (textInfo.color.equalsIgnoreCase(fontColorInfos.get(i).getColorRGBString())) {
                colorLayout.setIndex(i);
                break;
            }
        }
        // Both adapters redraw from the new indexes; the color layout was already updated through
        // setIndex.
        fontAdapter.notifyDataSetChanged();
        sizeAdapter.notifyDataSetChanged();

    }
}
