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

/**
 * Text edit panel with font, size and color lists. Clicks on the shared views go through
 * super.onClick before the branches here.
 */
public class WaterAddEditText extends BaseWaterAddEditText {

    protected ArrayList<CircleButtonV2> circleButtons;
    /**
     * This is 8.8% of the screen width, e.g. 95 px at 1080 px.
     */
    private int itemSize = (int) (Utils.getScreenWidth() * 0.088);

    public WaterAddEditText(Context context) {
        super(context);
        // 简单调节下布局
        if (Utils.screenWidth == 480 && Utils.screenHeight == 800) {
            // On a 480x800 screen the list is made shorter: 800 * 0.514 gives 411, minus
            // barHeight.
            listHeight = (int) (Utils.screenHeight * 0.514) - barHeight;
        }

        //初始化字号集合
        for (int i = 1; i <= 10; i++) {
            // Ten sizes from 17 to 80 in steps of 7. applyTextInfo matches against these exact
            // values.
            sizeItem = new ListItemInfo();
            sizeItem.setFontSize(10.0f + i * 7.0f);

            sizeList.add(sizeItem);
        }
    }

    public void setListFrameHeight(int h) {
        // The outer container holds the bar, the list and one extra pixel: barHeight 100 and h 400
        // give 501.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight + h + 1);
        container2.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        listFrame.setLayoutParams(paras);
    }

    @Override
    public void setupListeners() {
        // 字体列表监听
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A font counts as needing download if its info has fontResDownload or its
                // needDown flag is set. Only a font needing neither becomes the selected index.
                boolean needDownload = false;
                if (fontList.get(position).getFontInfo() != null) {
                    if (fontList.get(position).getFontInfo().fontResDownload != null) {
                        needDownload = true;
                    }
                }

                // 模板下载网络字体
                if (fontList.get(position).getFontInfo() != null) {
                    fontList.get(position).setNeedDown(fontList.get(position).getFontInfo().getNeedDown());
                }

                if (!fontList.get(position).isNeedDown() && !needDownload) {
                    if (fontList.get(position).isOnlineFont()) {
                        inputListener.onOnlineFontSelected(true);
                    } else {
                        inputListener.onOnlineFontSelected(false);
                    }

                    if (inputListener != null) {
                        inputListener.onFontChange(fontList.get(position).getFontName(), false);
                    }

                    // Deselects the previous font. fontIndex stays -1 until a font has been
                    // selected.
                    if (fontIndex != -1) {
                        fontList.get(fontIndex).setSelected(false);
                    }
                    fontIndex = position;
                }

                // For an online font that is still to be fetched, having no network shows a toast
                // and changes nothing. On confirm, startDownload and downloadIndex are set and the
                // adapter is refreshed so it redraws.
                if (fontList.get(position).isOnlineFont()) {
                    if (fontList.get(position).getFontInfo().getNeedDown() && !needDownload) {
                        if (!NetWorkUtils.isNetworkConnected(getContext())) {
                            Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            new UIAlertViewDialog(getContext())
                                    .setMessage("免费下载此字体？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    startDownload = true;
                                    downloadIndex = position;
                                    fontAdapter.notifyDataSetChanged();
                                }
                            }).create().showDialog();
                        }
                    } else {
                        if (!needDownload)
                            inputListener.onFontChange(fontList.get(position).getFontName(), false);
                    }
                } else {
                    inputListener.onFontChange(fontList.get(position).getFontName(), false);
                }

                fontAdapter.notifyDataSetChanged();
            }
        });

        // 字号列表监听
        sizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (inputListener != null) {
                    inputListener.onSizeChange(sizeList.get(position).getFontSize());
                }

                // Only the previously selected size is cleared. A sizeIndex of -1 means no size is
                // selected.
                if (sizeIndex != -1) {
                    sizeList.get(sizeIndex).setSelected(false);
                }
                sizeIndex = position;

                sizeAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == saveButton) {
            if (inputListener != null) {
                inputListener.onSave();
            }
        } else if (v == deleteButton || v == deleteContainer) {
            // The default text is cleared without asking. Any other text needs confirmation.
            if (getTextString().equals("你好·时光")) {
                editText.setText("");
                setDeleteVisible(View.GONE);
            } else {
                AlertDialog dialog = new AlertDialog(getContext());
                dialog.setMessageText("是否清除所有文字？");
                dialog.setButtonMode(1);
                dialog.addButton("取消", null);
                dialog.addButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText("");
                        setDeleteVisible(View.GONE);
                    }
                });
                dialog.show();
            }
        } else if (v == textLayout) {
            // Style mode hides the text row and shows the input row and the lists.
            TongJi.addEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            isEditing = false;

            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);

            if (inputListener != null) {
                inputListener.onStyleEdit();
            }
            setListVisible(View.VISIBLE);
        } else if (v == inputLayout) {
            // Restores lastText and focuses it. isEditing becomes true only 1000 ms later.
            editText.setText(lastText);
            isEditing = false;

            setSelectFocus();

            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);

            if (inputListener != null) {
                inputListener.onInputEdit();
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isEditing = true;
                }
            }, 1000);
        } else if (v == fontIcon || v == fontLabel || v == fontTab) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/字体");
            fontListView.setVisibility(View.VISIBLE);
            sizeListView.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);

            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);

            // The active tab's label is drawn at alpha 100, and the others are fully opaque.
            fontLabel.setTextColor(Color.argb(100, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(255, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == colorIcon || v == colorLabel || v == colorTab) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/颜色");
            fontListView.setVisibility(View.GONE);
            sizeListView.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);

            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color_hover);
            sizeIcon.setImageResource(R.drawable.text_size);

            fontLabel.setTextColor(Color.argb(255, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(100, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(255, 255, 255, 255));

        } else if (v == sizeIcon || v == sizeLabel || v == sizeTab) {
            TongJi.addEvent("首页/模板/编辑文字/修改文字样式/字号");
            fontListView.setVisibility(View.GONE);
            sizeListView.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);

            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size_hover);

            fontLabel.setTextColor(Color.argb(255, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(255, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(100, 255, 255, 255));

        } else if (v == editText) {
            isEditing = true;
        }
    }

    public String getTextString() {
        return editText.getText().toString();
    }

    public void setSourceText(String source) {
        sourceText = source;
    }

    public EditText getEditText() {
        return editText;
    }

    public void resetState() {

    }

    public void setDeleteVisible(int visible) {
        deleteButton.setVisibility(visible);
    }

    public void setListVisible(int visible) {
        listTabBar.setVisibility(visible);
        listFrame.setVisibility(visible);
        listSplitLine.setVisibility(visible);
    }

    public void setTextVisible(int visible) {
        textLayout.setVisibility(visible);
    }

    public void setInputVisible(int visible) {
        inputLayout.setVisibility(visible);
    }

    public void setSelectFocus() {
        editText.requestFocus();
        editText.selectAll();
    }

    public void setCursor(int i) {
        editText.setSelection(i);
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    // 设置背景
    public void setContainer2Bg(Bitmap bitmap, Bitmap image) {
        // A null or recycled bitmap falls back to the default background. sourceImage is stored
        // either way.
        if (bitmap != null && !bitmap.isRecycled()) {
            container2.setBackgroundDrawable(Utils.toDrawable(bitmap));
        } else {
            container2.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
        sourceImage = image;
    }

    public void setSelectIndex(int selectEditTextViewIndex) {
        selectIndex = selectEditTextViewIndex;
    }

    /**
     * Resets all font and size marks. It then picks the last font whose name matches
     * case-insensitively and the last size exactly equal to textInfo.fontSize. Either index stays
     * -1 without a match. fontName and color must be non-null.
     */
    public void applyTextInfo(TextInfo textInfo) {
        fontIndex = -1;
        sizeIndex = -1;
        for (int i = 0; i < fontList.size(); i++) {
            fontList.get(i).setSelected(false);
        }
        for (int i = 0; i < sizeList.size(); i++) {
            sizeList.get(i).setSelected(false);
        }
        for (int i = 0; i < fontList.size(); i++) {
            if (textInfo.fontName.equalsIgnoreCase(fontList.get(i).getFontName())) {
                fontIndex = i;
            }
        }
        for (int i = 0; i < sizeList.size(); i++) {
            if (textInfo.fontSize == sizeList.get(i).getFontSize()) {
                sizeIndex = i;
            }
        }
        // 应用到页面表象
        if (currentColorButton != null && colorIndex != -1)
            currentColorButton.setRes(colorRes[colorIndex]);
        // The previously marked color button has just been reset to its normal image. The first
        // case-insensitive color match gets its selected image, and nothing is marked while
        // circleButtons is null.
        for (int i = 0; i < colorValues.length; i++) {
            if (textInfo.color.equalsIgnoreCase(colorValues[i]) && circleButtons != null) {
                circleButtons.get(i).setRes(colorSelectedRes[i]);
                currentColorButton = circleButtons.get(i);
                colorIndex = i;
                break;
            }
        }
        fontAdapter.notifyDataSetChanged();
        sizeAdapter.notifyDataSetChanged();

    }
}
