package cn.garmevio.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ThumbItem$Listener;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage$OnChooseImageListener;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JionPage
        extends BasePage {
    FrameLayout puzzleContainer;
    FrameLayout backgroundButtonContainer;
    LinearLayout backgroundTab;
    LinearLayout bottomBar;
    ImageView templateIcon;
    LinearLayout templateButton;
    FrameLayout templateButtonFrame;
    ImageView backgroundIcon;
    RelativeLayout popupMenu;
    ImageButton closeButton;
    ImageView hdIcon;
    ImageButton flipButton;
    ImageButton mirrorButton;
    ImageButton rotateButton;
    ImageButton shuffleButton;
    ImageView previewImage;
    LinearLayout bottomBarContent;
    RelativeLayout bottomPanel;
    LinearLayout seekBarContainer;
    SeekBar seekBar;
    ImageView seekBackIcon;
    private FrameLayout seekIconFrame;
    ImageView seekIcon;
    ImageView seekConfirmButton;
    ElasticHorizontalScrollView styleScrollView;
    LinearLayout styleItemContainer;
    FrameLayout bottomBarFrame;
    FrameLayout bottomRightFrame;
    ImageView bottomRightButton;
    ImageView bottomRightIcon;
    ImageView bottomRightHint;
    private LinearLayout seekBarRow;
    private FrameLayout buttonGroupFrame;
    public int[] originalIcons;
    public int[] blackWhiteIcons;
    public int[] personalityIcons;
    public int[] portraitIcons;
    public int[] foodIcons;
    public int[] scenicIcons;
    public JionPuzzlesFrame puzzlesFrame;
    private Context context = null;
    private String className = this.getClass().getName();
    int theme;
    int viewMode;
    StyleBean styleBean;
    private TimerFactory timerFactory;
    PolygonTemplate template;
    BasePage.Callback callback;
    int selectedIndex = -1;
    Rect itemRect;
    public int pageCount = 2;
    private boolean statsReported = false;
    ThumbItem$Listener thumbListener;
    RotationImg[] rotationImages = null;
    JionPage$ColorBarCallback colorBarCallback;
    JionPage$OnJionCompleteLoadImage loadImageCallback;
    int selectedItemIndex = -1;
    JionPage$OpenJpETInterface openJpetListener;
    ProgressDialog progressDialog = null;
    boolean isJionLoaded = false;
    int pendingIndex = -1;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new JionPage$2(this);
    TimerFactory.OnTimerListener timerListener = new JionPage$3(this);
    private SignatureCallback signatureCallback = new JionPage$4(this);
    private JionPuzzlesView.OnItemClickListener puzzlesItemClickListener = new JionPage$5(this);
    boolean isEditing = false;
    Handler handler = new Handler();
    JionPage$MakeScrollViewItemTask makeScrollViewItemTask = null;
    int pendingEffectIndex = -1;
    private View.OnClickListener clickListener = new JionPage$6(this);
    boolean isFirstShow = true;
    Thread makeImageThread = null;
    Runnable makeImageRunnable = null;
    View.OnClickListener itemClickListener = new JionPage$8(this);
    Animation.AnimationListener showAnimationListener = new JionPage$9(this);
    Animation.AnimationListener hideAnimationListener = new JionPage$10(this);
    boolean isPrepared = false;
    private int savedIndex = -1;
    int bottomMargin = Utils.getRealPixel(10);
    boolean isSinglePhoto = false;
    boolean isOriginalStyle = false;
    private JionPuzzlesFrame.OnChangeFloatBtnStatus floatBtnStatusListener = new JionPage$14(this);
    private JionPuzzlesView.OnInitializeListener initializeListener = new JionPage$15(this);
    private PhotoPickerPage$OnChooseImageListener chooseImageListener = new JionPage$17(this);

    /**
     * Icon arrays and the timer are created before the views.
     */
    public JionPage(Context context) {
        super(context);
        this.context = context;
        this.initIconArrays();
        this.initViews();
    }

    /**
     * Replaces any previous puzzle frame with a new one for the current template. With isOriginal
     * the images are placed fresh; otherwise their layout is restored from mImageInfoArray.
     * Listeners are attached before the frame is added to the container.
     */
    final void setupPuzzleFrame(RotationImg[] mImageBmp, PolygonImageInfo[] mImageInfoArray, boolean isOriginal, float viewModeDisplayRatio, int mode) {
        this.puzzleContainer.removeAllViews();
        this.puzzlesFrame = new JionPuzzlesFrame(this.getContext(), this.template.ratio, viewModeDisplayRatio, this.viewMode);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        this.puzzlesFrame.setTemplate(this.template);
        if (isOriginal) {
            this.puzzlesFrame.setImages(this.rotationImages, true);
        } else {
            this.puzzlesFrame.setImagesWithInfo(mImageInfoArray, this.rotationImages, false);
        }
        this.puzzlesFrame.setOnInitializeListener(this.initializeListener);
        this.puzzlesFrame.setFloatBtnListener(this.floatBtnStatusListener);
        this.puzzlesFrame.setOnItemClickListener(this.puzzlesItemClickListener);
        this.puzzleContainer.setOnClickListener(this.clickListener);
        this.puzzlesFrame.setOnTextClickListener(new JionPage$13(this));
        this.puzzleContainer.addView(this.puzzlesFrame, lp);
    }

    /**
     * Turns style data for the current pageCount into a template, so pageCount must be set before
     * calling. Returns null when the style has no usable ratio or no photo rects for that count.
     * Every other section is optional and is skipped when absent, empty or "none".
     */
    public PolygonTemplate buildTemplate(StyleBean templeData) {
        PolygonTemplate template = new PolygonTemplate();
        template.type = 1;
        template.id = 1138920;
        if (templeData.sizeRatio != null) {
            String ratioString = templeData.sizeRatio.get("" + this.pageCount);
            if (ratioString != null && !ratioString.equals("none") && !ratioString.equals("")) {
                float ratio;
                try {
                    // The ratio is canvas width over height, looked up by page count as a string
                    // such as "2". A ratio of 0.75 makes the derived height 768 / 0.75 = 1024. An
                    // unparsable ratio makes the whole build return null.
                    ratio = template.ratio = Float.parseFloat(ratioString.replace(" ", ""));
                } catch (NumberFormatException e) {
                    return null;
                }
                // rects in the style data are given on a canvas 768 wide
                int babyHeight = (int) (768 / ratio);
                if (templeData.point != null) {
                    List<String> babyRectArray = templeData.point.get("" + this.pageCount);
                    if (babyRectArray != null && babyRectArray.size() > 0) {
                        for (String babyRectString : babyRectArray) {
                            // Fields may be separated by ASCII or full-width commas. Every rect
                            // string here needs four integer fields: left, top, width, height.
                            String[] babyRect = babyRectString.split("(,)|(，)");
                            int babyRectLeft = Integer.parseInt(MyStringUtils.trimAll(babyRect[0]));
                            int babyRectTop = Integer.parseInt(MyStringUtils.trimAll(babyRect[1]));
                            int babyRectWidth = Integer.parseInt(MyStringUtils.trimAll(babyRect[2]));
                            int babyRectHeight = Integer.parseInt(MyStringUtils.trimAll(babyRect[3]));
                            // Corners run clockwise from top-left and are scaled to 0..1 against
                            // the 768-wide canvas and its derived height. With ratio 0.75 (height
                            // 1024), "0,0,384,512" gives (0,0), (0.5,0), (0.5,0.5) and (0,0.5).
                            // The badge, QR code, card, text, foreground and signature rects below
                            // use the same mapping.
                            PointF[] points = {new PointF((float) babyRectLeft / 768, (float) babyRectTop / babyHeight),
                                    new PointF((float) (babyRectLeft + babyRectWidth) / 768, (float) babyRectTop / babyHeight),
                                    new PointF((float) (babyRectWidth + babyRectLeft) / 768,
                                            (float) (babyRectTop + babyRectHeight) / babyHeight),
                                    new PointF((float) babyRectLeft / 768, (float) (babyRectHeight + babyRectTop) / babyHeight)};
                            template.shapes.add(points);
                        }
                        if (templeData.bgcolor != null && !templeData.bgcolor.equals("none")) {
                            String bgColor = templeData.bgcolor;
                            if (bgColor.length() == 8) {
                                // Eight hex digits carry their own alpha, so they are parsed as a
                                // long and cast down. For example "80FF0000" becomes 0x80FF0000,
                                // which Integer.parseInt could not read because it is above
                                // 7FFFFFFF.
                                template.bgColor = (int) Long.parseLong(bgColor.replace(" ", ""), 16);
                            } else {
                                // Any other length is read as RGB and forced opaque. For example
                                // "FF0000" becomes 0xFFFF0000.
                                template.bgColor = Integer.parseInt(bgColor.replace(" ", ""), 16) | 0xFF000000;
                            }
                        }
                        if (templeData.maskFgPic != null) {
                            String decoration = templeData.maskFgPic.get("" + this.pageCount);
                            // A decoration containing "none" anywhere is ignored, not only an
                            // exact "none".
                            if (decoration != null && !decoration.equals("") && !decoration.equals("none") && !decoration.contains("none")) {
                                template.mask = decoration;
                            }
                        }
                        String foreground = templeData.fgpic.get("" + this.pageCount);
                        if (foreground != null && !foreground.equals("") && !foreground.equals("none")) {
                            template.foreground = foreground;
                        }
                        if (templeData.variableFgMap != null && templeData.variableFgMap.size() > 0) {
                            List<VariableFgBean> fgBeans = templeData.variableFgMap.get("" + this.pageCount);
                            if (fgBeans != null && fgBeans.size() > 0) {
                                ArrayList<PolygonVariableFgData> templeDataList = new ArrayList<>();
                                for (int i = 0; i < fgBeans.size(); i++) {
                                    VariableFgBean fgBean = fgBeans.get(i);
                                    if (fgBean != null) {
                                        PolygonVariableFgData fgData = new PolygonVariableFgData();
                                        fgData.filePath = fgBean.filePath;
                                        String fgRect = fgBean.rect;
                                        if (fgRect != null && !fgRect.equals("") && !fgRect.equals("none")) {
                                            String[] rect = fgRect.split("(,)|(，)");
                                            int left = Integer.parseInt(MyStringUtils.trimAll(rect[0]));
                                            int top = Integer.parseInt(MyStringUtils.trimAll(rect[1]));
                                            int width = Integer.parseInt(MyStringUtils.trimAll(rect[2]));
                                            int height = Integer.parseInt(MyStringUtils.trimAll(rect[3]));
                                            fgData.rect_point = new PointF[]{new PointF((float) left / 768, (float) top / babyHeight),
                                                    new PointF((float) (left + width) / 768, (float) top / babyHeight),
                                                    new PointF((float) (width + left) / 768, (float) (top + height) / babyHeight),
                                                    new PointF((float) left / 768, (float) (height + top) / babyHeight)};
                                        }
                                        templeDataList.add(fgData);
                                    }
                                }
                                template.varFgs = templeDataList;
                            }
                        }
                        if (templeData.watermark != null) {
                            HashMap<String, String> badgeMap = templeData.watermark.get("" + this.pageCount);
                            if (badgeMap != null) {
                                String badgeRect = badgeMap.get("rect");
                                if (badgeRect != null && !badgeRect.equals("") && !badgeRect.equals("none")) {
                                    String[] rect = badgeRect.split("(,)|(，)");
                                    int left = Integer.parseInt(MyStringUtils.trimAll(rect[0]));
                                    int top = Integer.parseInt(MyStringUtils.trimAll(rect[1]));
                                    int width = Integer.parseInt(MyStringUtils.trimAll(rect[2]));
                                    int height = Integer.parseInt(MyStringUtils.trimAll(rect[3]));
                                    String badgePath = templeData.watermarkPic;
                                    Integer noBadge = null;
                                    float hwRatio = (float) width / height;
                                    Object badgeImg;
                                    if (badgePath != null && !badgePath.equals("none")) {
                                        String path;
                                        if (badgePath.contains(FileUtils.getSdcardPath())) {
                                            // Badge art follows the rect's orientation. Wider than
                                            // tall picks the Horizontal variant; square or taller
                                            // picks Vertical. The word is spliced in before the
                                            // extension, so "a/badge.png" becomes
                                            // "a/badgeHorizontal.png".
                                            if (width > height) {
                                                int end = badgePath.lastIndexOf(".");
                                                if (end != -1) {
                                                    String suffix = badgePath.substring(end, badgePath.length());
                                                    path = badgePath.substring(0, end) + "Horizontal" + suffix;
                                                    badgeImg = path;
                                                } else {
                                                    // With no extension, SD card badge paths get ".img"
                                                    // appended while asset paths get ".png".
                                                    path = badgePath + "Horizontal.img";
                                                    badgeImg = path;
                                                }
                                            } else {
                                                int end = badgePath.lastIndexOf(".");
                                                if (end != -1) {
                                                    String suffix = badgePath.substring(end, badgePath.length());
                                                    path = badgePath.substring(0, end) + "Vertical" + suffix;
                                                    badgeImg = path;
                                                } else {
                                                    path = badgePath + "Vertical.img";
                                                    badgeImg = path;
                                                }
                                            }
                                            // A missing SD card file falls back to a bundled
                                            // resource looked up by the same path. If there is
                                            // none, badgeImg becomes null and the badge is dropped
                                            // below.
                                            if (!new File(path).exists()) {
                                                int resId = PuzzleConstant.getResId(path);
                                                if (resId != -1) {
                                                    badgeImg = resId;
                                                } else {
                                                    badgeImg = null;
                                                }
                                            }
                                        } else {
                                            if (width > height) {
                                                int end = badgePath.lastIndexOf(".");
                                                if (end != -1) {
                                                    String suffix = badgePath.substring(end, badgePath.length());
                                                    path = badgePath.substring(0, end) + "Horizontal" + suffix;
                                                    badgeImg = path;
                                                } else {
                                                    path = badgePath + "Horizontal.png";
                                                    badgeImg = path;
                                                }
                                            } else {
                                                int end = badgePath.lastIndexOf(".");
                                                if (end != -1) {
                                                    String suffix = badgePath.substring(end, badgePath.length());
                                                    path = badgePath.substring(0, end) + "Vertical" + suffix;
                                                    badgeImg = path;
                                                } else {
                                                    path = badgePath + "Vertical.png";
                                                    badgeImg = path;
                                                }
                                            }
                                            if (AssertManagerUtils.isAssetExists(this.getContext(), path)) {
                                                int resId = PuzzleConstant.getResId(path);
                                                badgeImg = resId != -1 ? Integer.valueOf(resId) : noBadge;
                                            }
                                        }
                                    } else if (width > height) {
                                        badgeImg = 2130838286;
                                    } else {
                                        badgeImg = 2130838340;
                                    }
                                    PointF[] points = {new PointF((float) left / 768, (float) top / babyHeight),
                                            new PointF((float) (left + width) / 768, (float) top / babyHeight),
                                            new PointF((float) (width + left) / 768, (float) (top + height) / babyHeight),
                                            new PointF((float) left / 768, (float) (top + height) / babyHeight)};
                                    // Images and areas are appended together, so index i in
                                    // badgeImages always matches index i in badgeAreas.
                                    if (badgeImg != null && points != null) {
                                        template.waterRes.add(badgeImg);
                                        template.waterShapes.add(points);
                                    }
                                }
                            }
                        }
                        if (templeData.QRCodes != null) {
                            HashMap<String, String> qrCodeMap = templeData.QRCodes.get("" + this.pageCount);
                            if (qrCodeMap != null) {
                                String qrCodeRect = qrCodeMap.get("rect");
                                if (qrCodeRect != null && !qrCodeRect.equals("") && !qrCodeRect.equals("none")) {
                                    String[] rect = qrCodeRect.split("(,)|(，)");
                                    int left = Integer.parseInt(MyStringUtils.trimAll(rect[0]));
                                    int top = Integer.parseInt(MyStringUtils.trimAll(rect[1]));
                                    int width = Integer.parseInt(MyStringUtils.trimAll(rect[2]));
                                    int height = Integer.parseInt(MyStringUtils.trimAll(rect[3]));
                                    // The user's own QR code file on the SD card takes priority
                                    // over the style's QR code.
                                    File qrFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/userqrcode.img");
                                    Object mQRCodeInfo_url;
                                    if (qrFile.exists()) {
                                        mQRCodeInfo_url = qrFile.getPath();
                                    } else if (templeData.QRCodesPic != null && !templeData.QRCodesPic.equals("") && !templeData.QRCodesPic.equals("none")) {
                                        String fileName = templeData.QRCodesPic;
                                        mQRCodeInfo_url = fileName;
                                        if (fileName.contains(FileUtils.getSdcardPath())) {
                                            if (!FileUtils.isFileExist(fileName)) {
                                                mQRCodeInfo_url = 2130837996;
                                            }
                                        } else {
                                            AssetManager assetManager = this.getContext().getAssets();
                                            boolean result = false;
                                            try {
                                                InputStream in = assetManager.open(fileName);
                                                result = true;
                                                if (in != null) {
                                                    in.close();
                                                }
                                            } catch (IOException ioException) {
                                                // a missing asset falls back to the default QR code image
                                            }
                                            if (!result) {
                                                mQRCodeInfo_url = 2130837996;
                                            }
                                        }
                                    } else {
                                        mQRCodeInfo_url = 2130837996;
                                    }
                                    PointF[] points = {new PointF((float) left / 768, (float) top / babyHeight),
                                            new PointF((float) (left + width) / 768, (float) top / babyHeight),
                                            new PointF((float) (width + left) / 768, (float) (top + height) / babyHeight),
                                            new PointF((float) left / 768, (float) (top + height) / babyHeight)};
                                    // Both lists grow together, which keeps QR image and area
                                    // indices aligned.
                                    template.qrCodeRes.add(mQRCodeInfo_url);
                                    template.qrCodeShapes.add(points);
                                }
                            }
                        }
                        if (templeData.visitCardMap != null && templeData.visitCardMap.size() > 0) {
                            VisitCardBean cardSource = templeData.visitCardMap.get("" + this.pageCount);
                            if (cardSource != null && cardSource.rect != null && !cardSource.rect.equals("")) {
                                PolygonCardData cardBean = new PolygonCardData();
                                cardBean.content = cardSource.content;
                                cardBean.layout = cardSource.layout;
                                String color = cardSource.color;
                                if (color != null && !color.equals("")) {
                                    if (color.length() == 8) {
                                        cardBean.color = (int) Long.parseLong(color.replace(" ", ""), 16);
                                    } else {
                                        cardBean.color = Integer.parseInt(color.replace(" ", ""), 16) | 0xFF000000;
                                    }
                                }
                                String textColor = cardSource.color;
                                if (textColor != null && !textColor.equals("")) {
                                    if (textColor.length() == 8) {
                                        cardBean.textColor = (int) Long.parseLong(textColor.replace(" ", ""), 16);
                                    } else {
                                        cardBean.textColor = Integer.parseInt(textColor.replace(" ", ""), 16) | 0xFF000000;
                                    }
                                }
                                String cardRect = cardSource.rect;
                                if (cardRect != null && !cardRect.equals("") && !cardRect.equals("none")) {
                                    String[] cardBean2 = cardRect.split("(,)|(，)");
                                    int cardBean2Left = Integer.parseInt(MyStringUtils.trimAll(cardBean2[0]));
                                    int cardBean2Top = Integer.parseInt(MyStringUtils.trimAll(cardBean2[1]));
                                    int cardBean2Width = Integer.parseInt(MyStringUtils.trimAll(cardBean2[2]));
                                    int cardBean2Height = Integer.parseInt(MyStringUtils.trimAll(cardBean2[3]));
                                    cardBean.card_point = new PointF[]{new PointF((float) cardBean2Left / 768, (float) cardBean2Top / babyHeight),
                                            new PointF((float) (cardBean2Left + cardBean2Width) / 768, (float) cardBean2Top / babyHeight),
                                            new PointF((float) (cardBean2Width + cardBean2Left) / 768,
                                                    (float) (cardBean2Top + cardBean2Height) / babyHeight),
                                            new PointF((float) cardBean2Left / 768, (float) (cardBean2Height + cardBean2Top) / babyHeight)};
                                    // The card keeps the canvas size its area was scaled against.
                                    cardBean.standWidth = 768;
                                    cardBean.standHeight = babyHeight;
                                }
                                if (cardSource.autoOptionKey != null && cardSource.autoOptionKey.size() > 0) {
                                    cardBean.autoOptionKey = cardSource.autoOptionKey;
                                }
                                // A card is kept only when its rect produced an area and a
                                // positive base size.
                                if (cardBean.card_point != null && cardBean.standWidth > 0 && cardBean.standHeight > 0) {
                                    template.cardDatas.add(cardBean);
                                }
                            }
                        }
                        if (templeData.textDic != null) {
                            List<HashMap<String, String>> textMaps = templeData.textDic.get("" + this.pageCount);
                            if (textMaps != null) {
                                for (HashMap<String, String> textMap : textMaps) {
                                    // Text entries with fewer than 11 keys are skipped. Entries
                                    // that pass must contain "Frame".
                                    if (textMap != null && textMap.size() >= 11) {
                                        PolygonTextInfo textInfo = new PolygonTextInfo();
                                        String[] hashMapArray = textMap.get("Frame").split("(,)|(，)");
                                        boolean bl;
                                        if (hashMapArray.length >= 4) {
                                            int hashMapArrayLeft = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[0]));
                                            int hashMapArrayTop = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[1]));
                                            int hashMapArrayWidth = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[2]));
                                            int hashMapArrayHeight = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[3]));
                                            textInfo.area = new PointF[]{new PointF((float) hashMapArrayLeft / 768,
                                                    (float) hashMapArrayTop / babyHeight),
                                                    new PointF((float) (hashMapArrayLeft + hashMapArrayWidth) / 768,
                                                            (float) hashMapArrayTop / babyHeight),
                                                    new PointF((float) (hashMapArrayWidth + hashMapArrayLeft) / 768,
                                                            (float) (hashMapArrayTop + hashMapArrayHeight) / babyHeight),
                                                    new PointF((float) hashMapArrayLeft / 768,
                                                            (float) (hashMapArrayHeight + hashMapArrayTop) / babyHeight)};
                                            // Only entries whose Frame has four fields are added
                                            // to textInfos. The remaining keys are parsed either
                                            // way.
                                            bl = true;
                                        } else {
                                            bl = false;
                                        }
                                        String font = textMap.get("Font");
                                        if (font != null && !font.equals("") && !font.equals("none")) {
                                            textInfo.Font = PuzzleConstant.getFont(font);
                                        }
                                        String fontColor = textMap.get("FontColor");
                                        if (fontColor != null && !fontColor.equals("") && !fontColor.equals("none")) {
                                            textInfo.FontColor = fontColor;
                                        }
                                        String autoStr = textMap.get("autoStr");
                                        if (autoStr != null) {
                                            textInfo.autoStr = autoStr;
                                        }
                                        String layoutHeight = textMap.get("LayoutHeight");
                                        if (layoutHeight != null && !layoutHeight.equals("")) {
                                            textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.trimAll(layoutHeight));
                                        }
                                        String layoutWidth = textMap.get("LayoutWidth");
                                        if (layoutWidth != null && !layoutWidth.equals("")) {
                                            textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.trimAll(layoutWidth));
                                        }
                                        String maxFontSize = textMap.get("MaxFontSize");
                                        if (maxFontSize != null && !maxFontSize.equals("")) {
                                            textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.trimAll(maxFontSize));
                                        }
                                        String minFontSize = textMap.get("MinFontSize");
                                        if (minFontSize != null && !minFontSize.equals("")) {
                                            textInfo.MinFontSize = Integer.parseInt(MyStringUtils.trimAll(minFontSize));
                                        }
                                        String lineSpace = textMap.get("linespace");
                                        if (lineSpace != null && !lineSpace.equals("")) {
                                            textInfo.lineSpace = Integer.parseInt(MyStringUtils.trimAll(lineSpace));
                                        }
                                        String alignment = textMap.get("alignment");
                                        if (alignment != null && !alignment.equals("")) {
                                            textInfo.alignment = alignment;
                                        }
                                        String textType = textMap.get("textType");
                                        if (textType != null && !textType.equals("")) {
                                            textInfo.textType = textType;
                                            // Any entry with a textType turns on type matching in
                                            // applyTextTemp.
                                            template.hasTextType = true;
                                        }
                                        if (bl) {
                                            template.textInfos.add(textInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // Effects fall back to "ORIGINAL" at 0 percent when they are disabled or
                        // the style names an unknown effect, and that fallback marks the page as
                        // original style. If "ORIGINAL" itself is not found, no effect index is
                        // set.
                        if (Configure.isEffectEnabled()) {
                            String effectName = templeData.imgEff;
                            int effectIndex = MakeMixAndEffect.findColorIndex(effectName);
                            if (effectIndex >= 0) {
                                template.effectIndex = effectIndex;
                                String alphaString = MakeMixAndEffect.effects.get(effectIndex).alpha;
                                float effectAlpha = -1.0f;
                                try {
                                    effectAlpha = Float.parseFloat(alphaString.replace(" ", ""));
                                } catch (NumberFormatException ignored) {
                                }
                                if (effectAlpha > 0.0f) {
                                    // The effect's alpha becomes a percent; for example "0.6"
                                    // gives 60. An unparsable or non-positive alpha gives 0.
                                    template.effectPercent = (int) (effectAlpha * 100.0f);
                                } else {
                                    template.effectPercent = 0;
                                }
                                if (effectName.equals("ORIGINAL")) {
                                    this.isOriginalStyle = true;
                                }
                            } else {
                                int originalIndex = MakeMixAndEffect.findColorIndex("ORIGINAL");
                                if (originalIndex >= 0) {
                                    template.effectIndex = originalIndex;
                                    template.effectPercent = 0;
                                    this.isOriginalStyle = true;
                                }
                            }
                        } else {
                            int originalIndex = MakeMixAndEffect.findColorIndex("ORIGINAL");
                            if (originalIndex >= 0) {
                                template.effectIndex = originalIndex;
                                template.effectPercent = 0;
                                this.isOriginalStyle = true;
                            }
                        }
                        if (templeData.signature != null) {
                            PLog.d("signature", "DataToTemplate templeData.signature != null ");
                            HashMap<String, String> signatureMap = templeData.signature.get("" + this.pageCount);
                            if (signatureMap != null) {
                                String signatureRect = signatureMap.get("rect");
                                if (signatureRect != null && !signatureRect.equals("") && !signatureRect.equals("none")) {
                                    String[] rect = signatureRect.split("(,)|(，)");
                                    int left = Integer.parseInt(MyStringUtils.trimAll(rect[0]));
                                    int top = Integer.parseInt(MyStringUtils.trimAll(rect[1]));
                                    int width = Integer.parseInt(MyStringUtils.trimAll(rect[2]));
                                    int height = Integer.parseInt(MyStringUtils.trimAll(rect[3]));
                                    PointF[] signatureArea = template.signatureArea = new PointF[]{new PointF((float) left / 768,
                                            (float) top / babyHeight),
                                            new PointF((float) (left + width) / 768, (float) top / babyHeight),
                                            new PointF((float) (width + left) / 768, (float) (top + height) / babyHeight),
                                            new PointF((float) left / 768, (float) (height + top) / babyHeight)};
                                    // The signature image is expected as signature.png in the
                                    // style's JSON directory.
                                    template.signaturePath = templeData.styleInfo.getStyleJsonPath() + "signature.png";
                                    PLog.d("signature", "DataToTemplate signaturePointF = " + signatureArea.toString());
                                }
                            }
                        } else {
                            PLog.d("signature", "DataToTemplate templeData.signature == null ");
                        }
                        this.isSinglePhoto = true;
                    } else {
                        template = null;
                    }
                } else {
                    template = null;
                }
            } else {
                template = null;
            }
        } else {
            template = null;
        }
        return template;
    }

    /**
     * Renders the current puzzle and saves it under PocoJane/appdata/DraftBox through the
     * callback. Returns null when no callback is set; otherwise returns the path the callback
     * gives back.
     */
    public String saveDraftImage(String fileName, int cs, int quality, int origWidth, int align, String outFile, boolean TOUCH) {
        this.puzzlesFrame.restoreScroll(true);
        // Templates with an id above 10000 log a reminder while statsReported is false.
        if (this.template != null && this.template.id > 10000 && !this.statsReported) {
            PLog.log("id:" + this.template.id + "未发统计，需要最新统计系统");
        }
        String saveImgPath = null;
        this.rotationImages = this.puzzlesFrame.getImages();
        this.puzzlesFrame.getImagesInfo();
        if (this.callback != null) {
            int puzzleMaxLen = this.puzzlesFrame.getViewUIWidth() > this.puzzlesFrame.getViewUIHeight() ? this.puzzlesFrame.getViewUIWidth() : this.puzzlesFrame.getViewUIHeight();
            Bitmap previewBmp = this.puzzlesFrame.getPieceBitmap(cs, false, true);
            float scale = (float) puzzleMaxLen / (float) (previewBmp.getWidth() > previewBmp.getHeight() ? previewBmp.getWidth() : previewBmp.getHeight());
            saveImgPath = this.callback.saveBitmap(previewBmp, File.separator + "PocoJane/appdata/DraftBox" + File.separator + fileName);
        }
        return saveImgPath;
    }

    public void setThumbListener(ThumbItem$Listener listener) {
        this.thumbListener = listener;
    }

    public void setColorBarCallback(JionPage$ColorBarCallback callback) {
        this.colorBarCallback = callback;
    }

    public void setLoadImageCallback(JionPage$OnJionCompleteLoadImage callback) {
        this.loadImageCallback = callback;
    }

    @Override
    public void setOpenJpETInterface(JionPage$OpenJpETInterface callback) {
        this.openJpetListener = callback;
    }

    @Override
    public void applyMakeEffect(HashMap<String, Object> effectBean, Bitmap srcBitmap, float alpha, Bitmap gradient) {
        this.puzzlesFrame.setPuzzleData(effectBean, srcBitmap, alpha, gradient);
    }

    /**
     * Shrinks the first-use hint away when it is shown on a multi-image page. The pivot, at 82% of
     * width and the bottom edge, matches showHintAnimation, so the hint collapses toward where it
     * grew from. With markShown, the hint is stored as seen so it will not appear again.
     */
    public void hideHint(boolean markShown) {
        if (this.pageCount > 1 && this.bottomRightHint.getVisibility() == View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(250);
            animation.setAnimationListener(new JionPage$7(this));
            set.addAnimation(animation);
            this.bottomRightHint.startAnimation(set);
        }
        if (markShown && Configure.isFirstHint()) {
            Configure.setFirstHint(false);
            Configure.clearAll();
        }
    }

    @Override
    public boolean release() {
        this.puzzlesFrame.setOnInitializeListener(null);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.puzzlesFrame != null) {
            this.puzzlesFrame.recycleBackground();
        }
        // cancel(true) also interrupts the task if it is running.
        if (this.makeScrollViewItemTask != null && this.makeScrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.makeScrollViewItemTask.cancel(true);
            this.makeScrollViewItemTask = null;
        } else {
            this.makeScrollViewItemTask = null;
        }
        if (this.makeImageThread != null && !this.makeImageThread.isInterrupted()) {
            this.makeImageThread.isInterrupted();
            this.makeImageThread = null;
            // The runnable is cancelled according to its concrete type; any other runnable type is
            // simply dropped.
            if (this.makeImageRunnable != null) {
                if (this.makeImageRunnable instanceof JionPage$MakeImageRunnable) {
                    ((JionPage$MakeImageRunnable) this.makeImageRunnable).cancel();
                    PLog.d("MakeImg", "取消单个图片添加效果线程");
                } else if (this.makeImageRunnable instanceof JionPage$MakeAllImageRunnable) {
                    ((JionPage$MakeAllImageRunnable) this.makeImageRunnable).cancel();
                    PLog.d("MakeImg", "取消所有图片添加效果线程");
                }
                this.makeImageRunnable = null;
            }
        }
        if (this.styleItemContainer != null) {
            // Always takes child 0 because each removal shifts the rest down. Each item is
            // detached before it is recycled, so the container never holds a recycled view. Every
            // child must be an EffectIconView for the cast to hold.
            while (this.styleItemContainer.getChildCount() > 0) {
                EffectIconView item = (EffectIconView) this.styleItemContainer.getChildAt(0);
                this.styleItemContainer.removeView(item);
                item.recycle();
            }
        }
        return true;
    }

    @Override
    public boolean startMakeImage(int fileName, int index, int quality, int scale, String path, boolean callback) {
        this.puzzlesFrame.restoreScroll(true);
        if (this.template != null && this.template.id > 10000 && !this.statsReported) {
            PLog.log("id:" + this.template.id + "未发统计，需要最新统计系统");
        }
        this.rotationImages = this.puzzlesFrame.getImages();
        PolygonImageInfo[] imagesInfo = this.puzzlesFrame.getImagesInfo();
        new Thread(new JionPage$16(this, fileName, imagesInfo, index, quality, scale, path, callback)).start();
        return true;
    }

    @Override
    public boolean initWithStyle(RotationImg[] imageInfoArray, StyleBean style,
                                 HashMap<String, Object> jpetBean, BasePage.Callback callback) {
        boolean bret = false;
        if (imageInfoArray != null && imageInfoArray.length >= 0) {
            this.callback = callback;
            this.rotationImages = imageInfoArray;
            this.pageCount = imageInfoArray.length;
            this.theme = style.styleInfo.getTheme();
            this.styleBean = style;
            this.template = this.buildTemplate(style);
            if (this.template == null) {
                Toast.makeText(this.getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
                MainActivity.instance.goToHomePage();
            } else {
                if (jpetBean != null && jpetBean.size() > 0) {
                    // A missing or wrongly typed entry keeps its sentinel value and leaves that
                    // part of the template unchanged.
                    int wenliIndex = -1;
                    if (jpetBean.get("wenliIndex") instanceof Integer) {
                        wenliIndex = (Integer) jpetBean.get("wenliIndex");
                    }

                    // -2 marks an absent colorBg because -1 is a real color, opaque white.
                    int colorBg = -2;
                    if (jpetBean.get("colorBg") instanceof Integer) {
                        colorBg = (Integer) jpetBean.get("colorBg");
                    }

                    float effAlpha = -1.0f;
                    if (jpetBean.get("effAlpha") instanceof Float) {
                        effAlpha = (Float) jpetBean.get("effAlpha");
                    }

                    String effStr = null;
                    if (jpetBean.get("effStr") instanceof String) {
                        effStr = (String) jpetBean.get("effStr");
                    }

                    String fontColor = null;
                    if (jpetBean.get("fontColor") instanceof String) {
                        fontColor = (String) jpetBean.get("fontColor");
                    }

                    if (wenliIndex != -1) {
                        this.template.textureIndex = wenliIndex;
                    }
                    if (colorBg != -2) {
                        this.template.bgColor = colorBg;
                    }
                    if (effAlpha != -1.0f) {
                        this.template.effAlph = effAlpha;
                    }
                    if (effStr != null) {
                        this.template.effectStr = effStr;
                    }
                    // The font color is copied into every text entry as well as into the template
                    // itself.
                    if (fontColor != null && this.template != null && this.template.textInfos != null && this.template.textInfos.size() > 0) {
                        for (int index = 0; index < this.template.textInfos.size(); ++index) {
                            this.template.textInfos.get(index).FontColor = fontColor;
                        }
                        this.template.colorHex = fontColor;
                    }
                    // fontColor is parsed with the same eight-digit or RGB rule as background
                    // colors. The result recolors every variable foreground and both the fill and
                    // text color of every card. A color that parses to -1, which is opaque white
                    // such as "FFFFFF", looks like "unset" here and recolors nothing.
                    int bwColor = -1;
                    if (fontColor != null && !fontColor.equals("")) {
                        if (fontColor.length() == 8) {
                            bwColor = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
                        } else {
                            bwColor = 0xFF000000 | Integer.parseInt(fontColor.replace(" ", ""), 16);
                        }
                    }
                    if (bwColor != -1) {
                        if (this.template.varFgs != null) {
                            for (int i = 0; i < this.template.varFgs.size(); ++i) {
                                this.template.varFgs.get(i).colorInt = bwColor;
                            }
                        }
                        if (this.template.cardDatas != null) {
                            for (int i = 0; i < this.template.cardDatas.size(); ++i) {
                                PolygonCardData cBg = this.template.cardDatas.get(i);
                                if (cBg != null) {
                                    cBg.textColor = bwColor;
                                    cBg.color = bwColor;
                                }
                            }
                        }
                    }
                }
                // The rest of setup continues in a global-layout listener on the bottom bar.
                this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new JionPage$12(this));
                bret = true;
            }
        }
        return bret;
    }

    @Override
    public boolean initWithTemplate(RotationImg[] imageInfoArray, PolygonImageInfo[] imageInfoDataList, StyleBean style, PolygonTemplate template, HashMap<String, Object> jpetBean, BasePage.Callback callback) {
        if (imageInfoArray != null && imageInfoArray.length >= 0) {
            this.callback = callback;
            this.rotationImages = imageInfoArray;
            this.pageCount = imageInfoArray.length;
            if (this.pageCount <= 1) {
                this.isSinglePhoto = true;
            }
            this.theme = style.styleInfo.getTheme();
            this.styleBean = style;
            this.template = template;
            if (this.template == null) {
                Toast.makeText(this.getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
                MainActivity.instance.goToHomePage();
            } else {
                if (jpetBean != null && jpetBean.size() > 0) {
                    int wenliIndex = -1;
                    if (jpetBean.get("wenliIndex") instanceof Integer) {
                        wenliIndex = (Integer) jpetBean.get("wenliIndex");
                    }

                    int colorBg = -2;
                    if (jpetBean.get("colorBg") instanceof Integer) {
                        colorBg = (Integer) jpetBean.get("colorBg");
                    }

                    float effAlpha = -1.0f;
                    if (jpetBean.get("effAlpha") instanceof Float) {
                        effAlpha = (Float) jpetBean.get("effAlpha");
                    }

                    String effStr = null;
                    if (jpetBean.get("effStr") instanceof String) {
                        effStr = (String) jpetBean.get("effStr");
                    }

                    String fontColor = null;
                    if (jpetBean.get("fontColor") instanceof String) {
                        fontColor = (String) jpetBean.get("fontColor");
                    }

                    if (wenliIndex != -1) {
                        this.template.textureIndex = wenliIndex;
                    }
                    if (colorBg != -2) {
                        this.template.bgColor = colorBg;
                    }
                    if (effAlpha != -1.0f) {
                        this.template.effAlph = effAlpha;
                    }
                    if (effStr != null) {
                        this.template.effectStr = effStr;
                    }
                    if (fontColor != null && this.template != null && this.template.textInfos != null && this.template.textInfos.size() > 0) {
                        for (int i = 0; i < this.template.textInfos.size(); ++i) {
                            this.template.textInfos.get(i).FontColor = fontColor;
                        }
                        this.template.colorHex = fontColor;
                    }

                    int bwColor = -1;
                    if (fontColor != null && !fontColor.equals("")) {
                        if (fontColor.length() == 8) {
                            bwColor = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
                        } else {
                            bwColor = 0xFF000000 | Integer.parseInt(fontColor.replace(" ", ""), 16);
                        }
                    }
                    if (bwColor != -1) {
                        if (this.template.varFgs != null) {
                            for (int i = 0; i < this.template.varFgs.size(); ++i) {
                                this.template.varFgs.get(i).colorInt = bwColor;
                            }
                        }
                        if (this.template.cardDatas != null) {
                            for (int i = 0; i < this.template.cardDatas.size(); ++i) {
                                PolygonCardData cBg = this.template.cardDatas.get(i);
                                if (cBg != null) {
                                    cBg.textColor = bwColor;
                                    cBg.color = bwColor;
                                }
                            }
                        }
                    }
                }
                // The per-image info is passed to the layout listener that continues setup.
                this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new JionPage$11(this, imageInfoDataList));
            }
        }
        return false;
    }

    /**
     * Maps a style category name to its three icon resource ids. The name must match exactly;
     * anything else returns null.
     */
    public int[] getIconsByType(String type) {
        if (type.equals("原图")) {
            return this.originalIcons;
        }
        if (type.equals("风光")) {
            return this.scenicIcons;
        }
        if (type.equals("人像")) {
            return this.portraitIcons;
        }
        if (type.equals("美食")) {
            return this.foodIcons;
        }
        if (type.equals("个性")) {
            return this.personalityIcons;
        }
        if (type.equals("黑白")) {
            return this.blackWhiteIcons;
        }
        return null;
    }

    @Override
    public void pausePuzzle() {
        this.puzzlesFrame.clearSelection();
    }

    @Override
    public void resumePuzzle() {
        this.puzzlesFrame.release();
    }

    @Override
    public void cancelSelection() {
        if (this.puzzlesFrame != null) {
            this.puzzlesFrame.invalidatePieces();
        }
    }

    public void initIconArrays() {
        this.originalIcons = new int[]{2130837793, 2130837801, 2130837802};
        this.personalityIcons = new int[]{2130837787, 2130837788, 2130837789};
        this.scenicIcons = new int[]{2130837784, 2130837785, 2130837786};
        this.portraitIcons = new int[]{2130837794, 2130837795, 2130837796};
        this.foodIcons = new int[]{2130837790, 2130837791, 2130837792};
        this.blackWhiteIcons = new int[]{2130837797, 2130837798, 2130837799};
        this.timerFactory = new TimerFactory();
    }

    /**
     * Builds the view tree in code. Numeric gravities are Gravity constants: 17 is center, 81
     * bottom plus horizontal center, 48 top, 53 top right, 80 bottom and 16 vertical center. Sizes
     * of -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    protected void initViews() {
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
        this.puzzleContainer = new FrameLayout(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = 17;
        this.addView(this.puzzleContainer, lp);
        lp = new FrameLayout.LayoutParams(-1, ShareData.getRealPixel(83));
        lp.gravity = 81;
        this.bottomBar = new LinearLayout(this.getContext());
        lp.bottomMargin = this.bottomMargin;
        this.bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.bottomBar, lp);
        this.bottomBar.setId(1);
        LinearLayout layout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layout.setGravity(17);
        this.bottomBar.addView(layout, llp);
        this.templateButtonFrame = new FrameLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(-2, -2);
        this.templateButtonFrame.setVisibility(View.INVISIBLE);
        layout.addView(this.templateButtonFrame, llp);
        this.templateIcon = new ImageView(this.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(-2, -2);
        this.templateIcon.setImageResource(2130838191);
        this.templateIcon.setImageDrawable(this.getContext().getResources().getDrawable(2130838342));
        fp.gravity = 17;
        this.templateIcon.setVisibility(View.INVISIBLE);
        this.templateButtonFrame.addView(this.templateIcon, fp);
        this.templateButton = new LinearLayout(this.getContext());
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 17;
        this.templateButton.setOrientation(LinearLayout.VERTICAL);
        this.templateButton.setGravity(1);
        this.templateButton.setOnClickListener(this.clickListener);
        this.templateButtonFrame.addView(this.templateButton, fp);
        llp = new LinearLayout.LayoutParams(-2, -2);
        ImageView icon = new ImageView(this.getContext());
        icon.setImageDrawable(this.getContext().getResources().getDrawable(2130838346));
        this.templateButton.addView(icon, llp);
        llp = new LinearLayout.LayoutParams(-2, -2);
        TextView text = new TextView(this.getContext());
        text.setText("模板");
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so labels are 10 dp; -1 is opaque white.
        text.setTextSize(1, 10.0f);
        text.setTextColor(-1);
        this.templateButton.addView(text, llp);
        layout = new LinearLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layout.setGravity(17);
        this.bottomBar.addView(layout, llp);
        this.backgroundButtonContainer = new FrameLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(-2, -2);
        this.backgroundButtonContainer.setVisibility(View.INVISIBLE);
        layout.addView(this.backgroundButtonContainer, llp);
        this.backgroundIcon = new ImageView(this.getContext());
        fp = new FrameLayout.LayoutParams(-2, -2);
        this.backgroundIcon.setImageDrawable(this.getContext().getResources().getDrawable(2130838342));
        fp.gravity = 17;
        this.backgroundIcon.setVisibility(View.INVISIBLE);
        this.backgroundButtonContainer.addView(this.backgroundIcon, fp);
        this.backgroundTab = new LinearLayout(this.getContext());
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 17;
        this.backgroundTab.setOrientation(LinearLayout.VERTICAL);
        this.backgroundTab.setGravity(1);
        this.backgroundTab.setOnClickListener(this.clickListener);
        this.backgroundButtonContainer.addView(this.backgroundTab, fp);
        icon = new ImageView(this.getContext());
        llp = new LinearLayout.LayoutParams(-2, -2);
        icon.setImageDrawable(this.getContext().getResources().getDrawable(2130838344));
        this.backgroundTab.addView(icon, llp);
        llp = new LinearLayout.LayoutParams(-2, -2);
        text = new TextView(this.getContext());
        text.setText("背景");
        text.setTextSize(1, 10.0f);
        text.setTextColor(-1);
        this.backgroundTab.addView(text, llp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 48;
        this.popupMenu = new RelativeLayout(this.getContext());
        this.popupMenu.setBackgroundResource(2130838279);
        this.addView(this.popupMenu, fp);
        this.popupMenu.setVisibility(View.INVISIBLE);
        this.popupMenu.setClickable(true);
        RelativeLayout.LayoutParams rlLisp = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is CENTER_IN_PARENT.
        rlLisp.addRule(13);
        LinearLayout menuPanel = new LinearLayout(this.getContext());
        menuPanel.setGravity(16);
        menuPanel.setOrientation(LinearLayout.HORIZONTAL);
        this.popupMenu.addView(menuPanel, rlLisp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        this.buttonGroupFrame = new FrameLayout(this.getContext());
        llp.rightMargin = Utils.getRealPixel(2);
        menuPanel.addView(this.buttonGroupFrame, llp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 17;
        this.closeButton = new ImageButton(this.getContext());
        this.closeButton.setButtonImage(2130838272, 2130838273);
        fp.topMargin = Utils.getRealPixel(4);
        fp.bottomMargin = Utils.getRealPixel(4);
        this.closeButton.setOnClickListener(this.clickListener);
        this.buttonGroupFrame.addView(this.closeButton, fp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 53;
        this.hdIcon = new ImageView(this.getContext());
        this.hdIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.hdIcon.setImageResource(2130838274);
        if (Configure.isShowHdIcon()) {
            this.hdIcon.setVisibility(View.VISIBLE);
        } else {
            this.hdIcon.setVisibility(View.GONE);
        }
        this.buttonGroupFrame.addView(this.hdIcon, fp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.flipButton = new ImageButton(this.getContext());
        this.flipButton.setButtonImage(2130838275, 2130838276);
        this.flipButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.flipButton, llp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.mirrorButton = new ImageButton(this.getContext());
        this.mirrorButton.setButtonImage(2130838282, 2130838283);
        this.mirrorButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.mirrorButton, llp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.rotateButton = new ImageButton(this.getContext());
        this.rotateButton.setButtonImage(2130838280, 2130838281);
        this.rotateButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.rotateButton, llp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        this.shuffleButton = new ImageButton(this.getContext());
        this.shuffleButton.setButtonImage(2130838284, 2130838285);
        this.shuffleButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.shuffleButton, llp);
        fp = new FrameLayout.LayoutParams(-1, -2);
        this.bottomPanel = new RelativeLayout(this.getContext());
        fp.gravity = 80;
        this.bottomPanel.setVisibility(View.GONE);
        this.addView(this.bottomPanel, fp);
        rlLisp = new RelativeLayout.LayoutParams(-1, -2);
        this.bottomBarFrame = new FrameLayout(this.getContext());
        // Rule 12 is ALIGN_PARENT_BOTTOM.
        rlLisp.addRule(12);
        this.bottomBarFrame.setBackgroundResource(2130837815);
        // The ids 11 and 12 let RelativeLayout place bottomRightFrame above bottomBarFrame and the
        // hint above bottomRightFrame.
        this.bottomBarFrame.setId(11);
        this.bottomPanel.addView(this.bottomBarFrame, rlLisp);
        fp = new FrameLayout.LayoutParams(-1, -2);
        fp.gravity = 16;
        this.bottomBarContent = new LinearLayout(this.getContext());
        this.bottomBarContent.setOrientation(LinearLayout.HORIZONTAL);
        this.bottomBarFrame.addView(this.bottomBarContent, fp);
        fp = new FrameLayout.LayoutParams(-1, -2);
        fp.gravity = 16;
        this.seekBarContainer = new LinearLayout(this.getContext());
        this.seekBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.seekBarContainer.setVisibility(View.GONE);
        this.bottomBarFrame.addView(this.seekBarContainer, fp);
        llp = new LinearLayout.LayoutParams(-1, -2);
        this.seekBarRow = new LinearLayout(this.getContext());
        this.seekBarRow.setOrientation(LinearLayout.HORIZONTAL);
        this.seekBarRow.setOnClickListener(new JionPage$1(this));
        this.seekBarContainer.addView(this.seekBarRow, llp);
        llp = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        llp.gravity = 16;
        this.seekBar = new SeekBar(this.getContext());
        this.seekBar.setProgressDrawable(this.getResources().getDrawable(2130838391));
        this.seekBar.setThumb(this.getResources().getDrawable(2130838392));
        this.seekBar.setMax(100);
        this.seekBar.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekBarRow.addView(this.seekBar, llp);
        llp = new LinearLayout.LayoutParams(-2, -2, 0.0f);
        llp.gravity = 17;
        this.seekIconFrame = new FrameLayout(this.getContext());
        this.seekIconFrame.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
        this.seekBarRow.addView(this.seekIconFrame, llp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 17;
        this.seekBackIcon = new ImageView(this.getContext());
        this.seekBackIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.seekBackIcon.setImageDrawable(this.getResources().getDrawable(2130837805));
        this.seekBackIcon.setOnClickListener(this.clickListener);
        this.seekIconFrame.addView(this.seekBackIcon, fp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        fp.gravity = 17;
        this.seekIcon = new ImageView(this.getContext());
        this.seekIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.seekIcon.setVisibility(View.GONE);
        this.seekIcon.setImageResource(2130837808);
        this.seekIconFrame.addView(this.seekIcon, fp);
        llp = new LinearLayout.LayoutParams(-2, -2, 0.0f);
        llp.gravity = 17;
        this.seekConfirmButton = new ImageView(this.getContext());
        this.seekConfirmButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.seekConfirmButton.setImageDrawable(this.getResources().getDrawable(2130837766));
        this.seekConfirmButton.setPadding(0, 0, Utils.getRealPixel(20), 0);
        this.seekConfirmButton.setOnClickListener(this.clickListener);
        this.seekBarRow.addView(this.seekConfirmButton, llp);
        llp = new LinearLayout.LayoutParams(-2, Utils.getRealPixel(110));
        this.previewImage = new ImageView(this.getContext());
        this.previewImage.setImageDrawable(this.getResources().getDrawable(2130837804));
        this.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.previewImage.setOnClickListener(this.clickListener);
        this.bottomBarContent.addView(this.previewImage, llp);
        this.styleScrollView = new ElasticHorizontalScrollView(this.getContext());
        llp = new LinearLayout.LayoutParams(-1, -2);
        // Mode 2 is View.OVER_SCROLL_NEVER.
        this.styleScrollView.setOverScrollMode(2);
        this.styleScrollView.setHorizontalScrollBarEnabled(false);
        this.styleScrollView.setHorizontalFadingEdgeEnabled(false);
        this.styleScrollView.setBackgroundResource(2130837770);
        this.bottomBarContent.addView(this.styleScrollView, llp);
        this.styleItemContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(-1, -1);
        this.styleItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.styleScrollView.addView(this.styleItemContainer, lparam);
        this.styleScrollView.setInnerLayout(this.styleItemContainer);
        rlLisp = new RelativeLayout.LayoutParams(-2, -2);
        this.bottomRightFrame = new FrameLayout(this.getContext());
        // Rule 2 is ABOVE and rule 11 is ALIGN_PARENT_RIGHT. The anchor id must match the one set
        // on bottomBarFrame.
        rlLisp.addRule(2, 11);
        rlLisp.addRule(11);
        this.bottomRightFrame.setId(12);
        this.bottomPanel.addView(this.bottomRightFrame, rlLisp);
        rlLisp = new RelativeLayout.LayoutParams(-2, -2);
        rlLisp.addRule(2, 12);
        rlLisp.addRule(11);
        rlLisp.rightMargin = Utils.getRealPixel(15);
        this.bottomRightHint = new ImageView(this.getContext());
        this.bottomRightHint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.bottomRightHint.setVisibility(View.GONE);
        this.bottomRightHint.setImageResource(2130837803);
        this.bottomPanel.addView(this.bottomRightHint, rlLisp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        this.bottomRightButton = new ImageView(this.getContext());
        fp.gravity = 17;
        this.bottomRightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.bottomRightButton.setOnClickListener(this.clickListener);
        this.bottomRightButton.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
        this.bottomRightFrame.addView(this.bottomRightButton, fp);
        fp = new FrameLayout.LayoutParams(-2, -2);
        this.bottomRightIcon = new ImageView(this.getContext());
        this.bottomRightIcon.setVisibility(View.GONE);
        fp.gravity = 17;
        this.bottomRightIcon.setImageResource(2130837763);
        this.bottomRightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.bottomRightFrame.addView(this.bottomRightIcon, fp);
    }

    public float getSizeRadio() {
        return this.puzzlesFrame.getSizeRadio();
    }

    @Override
    public int getViewUIHeight() {
        return this.puzzlesFrame.getViewUIHeight();
    }

    @Override
    public int getViewUIWidth() {
        return this.puzzlesFrame.getViewUIWidth();
    }

    public boolean isEditing() {
        return this.isEditing;
    }

    /**
     * Hides the popup, re-enables scrolling and clears the piece selection. When editing, the bars
     * slide out only if the button frame has a previous animation that has ended. With no
     * animation, or one still running, they stay.
     */
    public void resetSelection() {
        if (this.popupMenu.getVisibility() == VISIBLE) {
            this.popupMenu.setVisibility(GONE);
        }
        this.puzzlesFrame.setScroll(true);
        this.selectedIndex = -1;
        this.puzzlesFrame.setSelected(-1);
        if (this.isEditing) {
            this.pendingEffectIndex = -1;
            Animation animation = this.bottomRightFrame.getAnimation();
            if (animation != null && animation.hasEnded()) {
                if (this.bottomRightFrame.getVisibility() == 0) {
                    SlibTransAnimation.fadeOut(this.bottomRightFrame, 400L, null);
                }
                SlibTransAnimation.slideOutDown(this.bottomBarFrame, 400L, this.hideAnimationListener);
            }
        }
    }

    /**
     * The hint appears only on multi-image, non-single-photo pages, while the bottom-right button
     * is visible, the hint is gone and the first-hint flag is still set. The values 0 and 8 are
     * View.VISIBLE and View.GONE.
     */
    public void showHintAnimation() {
        if (this.pageCount > 1 && this.bottomRightFrame.getVisibility() == 0 && this.bottomRightHint.getVisibility() == 8 && Configure.isFirstHint() && !this.isSinglePhoto) {
            this.bottomRightHint.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(250);
            set.addAnimation(animation);
            this.bottomRightHint.startAnimation(set);
        }
    }

    /**
     * Copies text presets from TextTempInfo into the template. Custom entries take customText
     * unless loading from a draft, and keep their text when customText is null or empty. Other
     * entries take the first preset with the same textType, but only when the template has any
     * textType at all.
     */
    public void applyTextTemp() {
        int size;
        int sizeTmp;
        if (TextTempInfo.fontColor != null) {
            this.template.colorHex = TextTempInfo.fontColor;
        }
        if (TextTempInfo.styles.size() > 0) {
            size = this.template.textInfos.size();
            sizeTmp = TextTempInfo.styles.size();
            for (int i = 0; i < size; ++i) {
                String textType = this.template.textInfos.get(i).textType;
                if (this.template.textInfos.get(i).custom && !DraftBoxDatas.isFromDraft) {
                    if (TextTempInfo.customText == null || TextTempInfo.customText.equals("")) continue;
                    this.template.textInfos.get(i).text = TextTempInfo.customText;
                    continue;
                }
                if (!this.template.hasTextType) continue;
                for (int j = 0; j < sizeTmp; ++j) {
                    if (TextTempInfo.styles.get(j).textType.equals(textType)) {
                        this.template.textInfos.get(i).text = TextTempInfo.styles.get(j).text;
                        this.template.textInfos.get(i).styleMatched = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the picker in mode 0 over all images. The choice comes back through
     * chooseImageListener.
     */
    public void openPhotoPicker() {
        PhotoPickerPage page = new PhotoPickerPage(this.getContext());
        page.setListChooseListener(this.chooseImageListener);
        page.setMode(0);
        page.showAllImages();
        MainActivity.instance.openPage(page);
    }

    /**
     * Moves the frame vertically by computeScrollOffset's fraction over 200 ms.
     */
    public void scrollToSelected() {
        float offset = this.computeScrollOffset();
        SlibTransAnimation.moveVertical(this.puzzlesFrame, 200L, new JionPage$18(this), offset);
    }

    /**
     * Returns how far to move the puzzle, as a fraction of its height, so the selected text box's
     * bottom edge sits at least a tenth of the screen above the bottom area; 0 means no move.
     * selectedItemIndex and itemRect must be set. area[2] is the bottom-right corner, so maxY is
     * the box's bottom edge in 0..1. Example: a 1920 px screen gives a 192 px margin; with 100 px
     * of room left and a 1000 px frame, the result is (192 - 100) / 1000 = 0.092.
     */
    public float computeScrollOffset() {
        int topHeight = ShareData.getRealPixel(74);
        float maxY = this.template.textInfos.get(this.selectedItemIndex).area[2].y;
        float layoutHeight = this.template.textInfos.get(this.selectedItemIndex).LayoutHeight;
        // The drop bar is taken as 2.9% of screen height, for example 55 px on a 1920 px screen.
        int dropBarHeight = (int) ((double) Utils.screenHeight * 0.029);
        int bottomLineY = dropBarHeight + topHeight + (int) ((float) this.itemRect.height() * maxY - this.puzzlesFrame.getScollViewY());
        int bottomHeight = Utils.screenHeight - (Constant.topBarHeight + Constant.titleHeight + Constant.statusBarHeight + 3);
        if (bottomHeight - bottomLineY >= Utils.screenHeight / 10) {
            return 0.0f;
        }
        if (bottomHeight - bottomLineY >= 0) {
            return (float) (Utils.screenHeight / 10 - (bottomHeight - bottomLineY)) / (float) this.puzzlesFrame.getHeight();
        }
        if (bottomHeight - bottomLineY < 0) {
            return (float) (bottomLineY - bottomHeight + Utils.screenHeight / 10) / (float) this.puzzlesFrame.getHeight();
        }
        return -1.0f;
    }

    public boolean isPuzzleReady() {
        return this.puzzlesFrame.isFull();
    }

}
