/*
 * Builds and runs an Android collage editing page: style data becomes a template of normalized
 * polygons, photos fill its pieces, and the finished picture is rendered for saving. initWithStyle
 * or initWithTemplate must run first; they wait for the bottom bar's first layout before
 * setupPuzzleFrame creates the JionPuzzlesFrame, so every method that touches puzzlesFrame needs
 * that callback to have run. A tap on a piece sets selectedIndex, which the popup menu, the effect
 * list, the strength slider and the effect jobs all read. Effect jobs run on worker threads and
 * post their results through handler; runMakeImage and release cancel earlier jobs by flag.
 */
package cn.garmevio.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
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

/**
 * The whole view tree is built in code; the listener fields below are created by field
 * initializers, so they already exist when the constructor calls initViews and attaches them to
 * the views.
 */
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
    /**
     * Three drawable values per photo category, filled by initIconArrays and handed out by
     * getIconsByType.
     */
    public int[] originalIcons;
    public int[] blackWhiteIcons;
    public int[] personalityIcons;
    public int[] portraitIcons;
    public int[] foodIcons;
    public int[] scenicIcons;
    /**
     * Null until the bottom bar's first layout runs setupPuzzleFrame; hasContent reports that, and
     * most methods below call it without a null check, so they must wait for it.
     */
    public JionPuzzlesFrame puzzlesFrame;
    private Context context = null;
    private String className = this.getClass().getName();
    /**
     * Read from the style's preview in both init methods.
     */
    int theme;
    /**
     * Pixels kept clear at the bottom for the tab bar: its measured height plus bottomMargin, set
     * in setupAfterLayout and given to the JionPuzzlesFrame constructor.
     */
    int viewMode;
    StyleBean styleBean;
    private TimerFactory timerFactory;
    PolygonTemplate template;
    BasePage.Callback callback;
    /**
     * Index of the piece the user tapped, or -1 with none; the popup buttons, the slider, the
     * photo picker result and the effect jobs all act on it, and resetSelection puts it back to
     * -1.
     */
    int selectedIndex = -1;
    /**
     * Bounds handed over with the last text tap; computeScrollOffset scales the text's normalized
     * bottom edge by their height.
     */
    Rect itemRect;
    /**
     * Number of photos, taken from the image array by the init methods; before that it is 2. Its
     * decimal string is the key into every per-count map of the style data, so a style without an
     * entry for this count cannot be built.
     */
    public int pageCount = 2;
    /**
     * While false, saveDraftImage and startMakeImage log a line for a template whose id is above
     * 10000.
     */
    private boolean statsReported = false;
    ThumbItemView.Listener thumbListener;
    /**
     * Photos for the pieces; set by the init methods, stored back from the frame by saveDraftImage
     * and startMakeImage, and read by setupPuzzleFrame when the frame is built.
     */
    RotationImg[] rotationImages = null;
    LongPage.ColorBarCallback colorBarCallback;
    /**
     * Told of the template once the frame reports that its photos have loaded.
     */
    JionPage$OnJionCompleteLoadImage loadImageCallback;
    /**
     * Index into template.textInfos of the last tapped text; computeScrollOffset reads it and
     * needs it to be a valid index.
     */
    int selectedItemIndex = -1;
    /**
     * Told when the template tab is tapped and when a text in the collage is tapped.
     */
    JionPage$OpenJpETInterface openJpetListener;
    ProgressDialog progressDialog = null;
    boolean isJionLoaded = false;
    int pendingIndex = -1;
    /**
     * Id of the pending slider timer, or -1; it keeps onProgressChanged from scheduling a second
     * timer while one is still pending.
     */
    private int alphaTimerId = -1;
    /**
     * While the slider is dragged, timerListener applies its value every 500 ms; the last value is
     * applied on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only drags by the user start the timer: the setProgress call in itemClickListener
            // reports fromUser false, so opening the slider never applies a value by itself.
            if (fromUser && alphaTimerId < 0) {
                alphaTimerId = TimerFactory.scheduleTimer(timerListener, 500);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The timer is cancelled before the final value is applied, so no tick follows the
            // release; alphaTimerId goes back to -1 for the next drag.
            if (alphaTimerId >= 0) {
                TimerFactory.cancelTimer(alphaTimerId);
                alphaTimerId = -1;
            }
            // selectedIndex, not an index saved when the drag began, picks the piece, so the
            // slider should only be open while a piece is selected.
            puzzlesFrame.setImageEffectAlph(selectedIndex, bar.getProgress());
        }
    };
    TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // Reads the live progress, so each tick applies where the thumb is now rather than
            // where it was when the timer was scheduled.
            puzzlesFrame.setImageEffectAlph(selectedIndex, seekBar.getProgress());
        }
    };
    /**
     * Lets the user redo or remove the collage's signature; both actions change
     * puzzlesFrame.puzzleView.signature and end with invalidatePieces so the pieces are drawn
     * again.
     */
    private SignatureCallback signatureCallback = new SignatureCallback() {
        @Override
        public void onEditSignature(boolean keep, String picPath) {
            // The SignaturePage starts from the current signature picture path and runs as an
            // overlay above this page.
            SignaturePage page = new SignaturePage(getContext(), null, picPath);
            MainActivity.instance.showOverlay(page);
            page.setOnSinatureFinishListener(new SignaturePage.OnSinatureFinishListener() {
                @Override
                public void onFinishWithPath(String path) {
                    // A new path is only applied while a signature still exists, so a signature
                    // removed in the meantime is not brought back by a late finish.
                    if (puzzlesFrame.puzzleView.signature != null) {
                        puzzlesFrame.puzzleView.signature.setSignaturePath(path);
                        puzzlesFrame.invalidatePieces();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        }

        @Override
        public void onDeleteSignature() {
            if (puzzlesFrame.puzzleView.signature != null) {
                puzzlesFrame.puzzleView.signature.release();
            }
            // The view's signature and the remembered TextTempInfo.signaturePath are both cleared,
            // so neither keeps the removed picture's path.
            puzzlesFrame.puzzleView.signature = null;
            TextTempInfo.signaturePath = null;
            puzzlesFrame.invalidatePieces();
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * A tap on a piece selects it, shows the popup menu over it and the effect list below; a tap
     * beside every piece (index -1) or on the selected piece clears the selection.
     */
    private JionPuzzlesView.OnItemClickListener puzzlesItemClickListener = new JionPuzzlesView.OnItemClickListener() {
        @Override
        public void onItemClick(int index) {
            if (index < 0 || index == selectedIndex) {
                resetSelection();
                return;
            }
            selectedIndex = index;
            // setScroll(false) here is paired with setScroll(true) in resetSelection; the popup
            // placed below uses the piece's position at this moment.
            puzzlesFrame.setScroll(false);
            Rect rect = puzzlesFrame.getPieceRect(index);
            // With no rect for the index the popup keeps the margins it had last time.
            if (rect != null) {
                // Centred over the piece at 98% of its height, kept on the screen and above the bars.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupMenu.getLayoutParams();
                // Example: screenWidth 1080, popup 300 wide, getViewLeft 0 and piece centre x 200
                // give 200 - 150 = 50; a centre at 1000 gives 850, cut to 1080 - 300 = 780; a
                // centre at 100 gives -50, raised to 0.
                lp.leftMargin = Math.max(0, Math.min(Utils.screenWidth - popupMenu.getWidth(),
                        puzzlesFrame.getViewLeft() + rect.centerX() - popupMenu.getWidth() / 2));
                // Example: getViewTop 40, piece top 100 and piece height 400 give 40 + 100 + 392 =
                // 532, lowered to getViewTopMax minus the popup height whenever that is smaller.
                lp.topMargin = Math.min(puzzlesFrame.getViewTopMax() - popupMenu.getHeight(),
                        puzzlesFrame.getViewTop() + rect.top + (int) (rect.height() * 0.98f));
                popupMenu.setLayoutParams(lp);
            }
            // The menu is shown before the effect list is filled, and showEffectItems reads the
            // selectedIndex just set above.
            popupMenu.setVisibility(VISIBLE);
            showEffectItems();
        }
    };
    /**
     * True from the start of the effect list's slide-in until the end of its slide-out;
     * resetSelection only slides the list out while it is true, and isEditing reports it to
     * callers.
     */
    boolean isEditing = false;
    Handler handler = new Handler();
    /**
     * Thumbnail job for the current effect list; showEffectItems and release cancel it before the
     * list's items go away.
     */
    JionPage$MakeScrollViewItemTask makeScrollViewItemTask = null;
    /**
     * Id of the checked effect item, which equals its effect index, or -1 when none is checked.
     */
    int pendingEffectIndex = -1;
    /**
     * Shared by the tabs, the popup buttons, the slider row, the preview image, the all-pieces
     * button and the puzzle container; the branches test the tapped view by identity, and any view
     * not named falls to the last branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the template picker or the colour bar first clears any selection, so the
            // popup and the effect list do not stay open behind them.
            if (v == templateButton) {
                resetSelection();
                if (openJpetListener != null) {
                    openJpetListener.onOpen();
                }
            } else if (v == backgroundTab) {
                resetSelection();
                if (colorBarCallback != null) {
                    colorBarCallback.onShowColorBar(template);
                }
            } else if (v == rotateButton) {
                // Rotates the selected piece; the selection and the menu stay, so the button can
                // be tapped again.
                puzzlesFrame.puzzleView.rotateImage(selectedIndex);
            } else if (v == shuffleButton && pageCount > 1) {
                // The selected photo changes places with the next piece's photo.
                puzzlesFrame.puzzleView.swapImages(selectedIndex, (selectedIndex + 1) % pageCount, true);
                // With pageCount 3 and piece 2 selected, the swap pairs piece 2 with piece (2 + 1)
                // % 3 = 0, then the selection is cleared. With one photo the shuffle branch is
                // skipped and the tap falls to the last branch, which only clears the selection.
                resetSelection();
            } else if (v == seekConfirmButton) {
                // Leaves the current strength as it is and swaps the slider row back for the
                // effect list.
                seekBarContainer.setVisibility(GONE);
                bottomBarContent.setVisibility(VISIBLE);
            } else if (v == bottomRightButton || v == seekBackIcon) {
                // The selected piece's effect goes to every piece; the tapped button's icon spins meanwhile.
                hideHint(true);
                // The spinner sits over whichever button was tapped: bottomRightIcon in the
                // bottom-right frame, or seekIcon in the slider row.
                ImageView loading = v == bottomRightButton ? bottomRightIcon : seekIcon;
                loading.setVisibility(VISIBLE);
                SlibTransAnimation.rotateInfinitely(loading, 250L, null);
                // The job replaces any running effect job; MakeAllImageRunnable hides this spinner
                // when its posted step runs, cancelled or not.
                runMakeImage(new MakeAllImageRunnable(loading));
            } else {
                // closeButton, previewImage and taps beside the puzzle close the menu and the effect list.
                resetSelection();
            }
        }
    };
    boolean isFirstShow = true;
    Thread makeImageThread = null;
    Runnable makeImageRunnable = null;
    /**
     * A tap on an effect puts it on the selected piece; a second tap on the checked effect opens
     * its strength slider.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectIconView item = (EffectIconView) v;
            if (!item.isChecked()) {
                // Only one item stays checked: the previously checked one is unchecked first,
                // provided its index is still within the list's children.
                if (pendingEffectIndex >= 0 && pendingEffectIndex < styleItemContainer.getChildCount()) {
                    ((EffectIconView) styleItemContainer.getChildAt(pendingEffectIndex)).setCheck(false);
                }
                item.setCheck(true);
                // The view id is the effect index given in showEffectItems.
                pendingEffectIndex = v.getId();
                // The all-pieces tip may appear with the first effect chosen; showHintAnimation
                // decides by its own checks.
                showHintAnimation();
                // The effect is rendered off the UI thread; until the posted result arrives the
                // piece keeps its old picture.
                runMakeImage(new MakeImageRunnable(v.getId()));
            } else {
                // The slider opens at the selected piece's current strength; this setProgress is
                // not from the user, so no timer starts.
                seekBar.setProgress(puzzlesFrame.puzzleView.getImageEffectAlpha(selectedIndex));
                bottomBarContent.setVisibility(GONE);
                seekBarContainer.setVisibility(VISIBLE);
            }
        }
    };
    Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Editing mode begins as the slide-in starts; setIsCanDown(false) here is undone by
            // setIsCanDown(true) in hideAnimationListener.
            isEditing = true;
            puzzlesFrame.setIsCanDown(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The template and background tabs are hidden only once the list has fully slid in
            // over them, and the all-pieces tip can appear after that.
            bottomBar.setVisibility(INVISIBLE);
            showHintAnimation();
        }
    };
    /**
     * When the effect list has slid out, the panel goes back to its first state: list shown,
     * slider and all-pieces button hidden, no effect items.
     */
    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The tabs come back at the start of the slide-out, so they are already visible under
            // the leaving list.
            bottomBar.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            bottomPanel.setVisibility(GONE);
            // Clearing the animation leaves getAnimation null until the next slide-in sets a new
            // one; resetSelection checks that animation before sliding the list out.
            bottomRightFrame.clearAnimation();
            bottomRightFrame.setVisibility(GONE);
            seekBarContainer.setVisibility(GONE);
            bottomBarContent.setVisibility(VISIBLE);
            // Editing ends only here, after every panel is back in its starting state.
            isEditing = false;
            puzzlesFrame.setIsCanDown(true);
        }
    };
    boolean isPrepared = false;
    private int savedIndex = -1;
    /**
     * Gap below the tab bar, 10 scaled by Utils.getRealPixel; setupAfterLayout also adds it into
     * viewMode.
     */
    int bottomMargin = Utils.getRealPixel(10);
    /**
     * True when the collage has at most one photo; showHintAnimation then never shows the
     * all-pieces tip.
     */
    boolean isSinglePhoto = false;
    /**
     * Set by buildTemplate when the style ends up on the effect named ORIGINAL.
     */
    boolean isOriginalStyle = false;
    /**
     * The highlights behind the tab icons show while the puzzle lies under the bottom tabs.
     */
    private JionPuzzlesFrame.OnChangeFloatBtnStatus floatBtnStatusListener = new JionPuzzlesFrame.OnChangeFloatBtnStatus() {
        @Override
        public void setUpperFloatBtn(boolean status) {
            // Both highlights follow one flag; INVISIBLE keeps their space, so the tab buttons do
            // not shift when they appear.
            templateIcon.setVisibility(status ? VISIBLE : INVISIBLE);
            backgroundIcon.setVisibility(status ? VISIBLE : INVISIBLE);
        }

        @Override
        public void setLowerFloatBtn(boolean status) {
            // Upper and lower calls act the same way.
            setUpperFloatBtn(status);
        }
    };
    /**
     * Follows the frame's loading: a blocking progress dialog while photos load, the tab buttons
     * once the collage is ready, and a redraw when the frame reports a refresh.
     */
    private JionPuzzlesView.OnInitializeListener initializeListener = new JionPuzzlesView.OnInitializeListener() {
        @Override
        public void onInitialize() {
            isJionLoaded = true;
            // The tabs were left INVISIBLE in initViews and only appear here, so they cannot be
            // tapped before the collage has loaded.
            templateButtonFrame.setVisibility(VISIBLE);
            backgroundButtonContainer.setVisibility(VISIBLE);
        }

        @Override
        public void onPrepare() {
            // setCancelable(false) keeps the user from dismissing the dialog while photos load;
            // onReloaded or release closes it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("加载图片中");
            progressDialog.show();
        }

        @Override
        public void onLoadFinished() {
            // The dialog closes before loadImageCallback hears of the loaded template.
            onReloaded();
            if (loadImageCallback != null) {
                loadImageCallback.onImageLoaded(template);
            }
        }

        @Override
        public void onRefreshed() {
            puzzlesFrame.invalidatePieces();
        }

        @Override
        public void onReloaded() {
            // Setting the field back to null makes a second call, or release after it, do nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };
    /**
     * The picked photo replaces the selected piece's photo.
     */
    private OnNextBtnClickListener chooseImageListener = new OnNextBtnClickListener() {
        @Override
        public void onNextBtnClick(int mode, List<CameraInfo> infos) {
            // Only the first picked photo is used, and only while a piece is selected; the picker
            // overlay closes in every case.
            if (infos != null && infos.size() > 0 && selectedIndex >= 0) {
                RotationImg img = new RotationImg();
                img.pic = infos.get(0).getPath();
                // The rotation is read from the photo file through Utils.getJpgRotation and stored
                // with its path.
                img.rotation = Utils.getJpgRotation(img.pic);
                puzzlesFrame.setPieceImage(selectedIndex, img);
            }
            MainActivity.instance.closeActiveOverlay();
        }
    };

    /**
     * Field initializers, including every listener, run before this body, so initViews can attach
     * them; initIconArrays also creates timerFactory before the views exist.
     */
    public JionPage(Context context) {
        super(context);
        this.context = context;
        this.initIconArrays();
        this.initViews();
    }

    /**
     * The views are built by the constructor through initViews, after this page's fields are set.
     */
    @Override
    public void initView() {
    }

    /**
     * True once setupPuzzleFrame has run after the bottom bar's first layout.
     */
    @Override
    public boolean hasContent() {
        return this.puzzlesFrame != null;
    }

    /**
     * Builds a new JionPuzzlesFrame in place of any earlier one and wires all its listeners to
     * this page. The photos always come from the rotationImages field; isOriginal chooses
     * setImages for a fresh placement or setImagesWithInfo to restore saved per-image info.
     */
    final void setupPuzzleFrame(RotationImg[] mImageBmp, PolygonImageInfo[] mImageInfoArray, boolean isOriginal, float viewModeDisplayRatio, int mode) {
        // Removing the old views first leaves at most one frame in the container.
        this.puzzleContainer.removeAllViews();
        this.puzzlesFrame = new JionPuzzlesFrame(this.getContext(), this.template.ratio, viewModeDisplayRatio, this.viewMode);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.puzzlesFrame.setTemplate(this.template);
        if (isOriginal) {
            this.puzzlesFrame.setImages(this.rotationImages, true);
        } else {
            this.puzzlesFrame.setImagesWithInfo(mImageInfoArray, this.rotationImages, false);
        }
        this.puzzlesFrame.setOnInitializeListener(this.initializeListener);
        this.puzzlesFrame.setFloatBtnListener(this.floatBtnStatusListener);
        this.puzzlesFrame.setOnItemClickListener(this.puzzlesItemClickListener);
        // A tap on the container outside the frame reaches the last branch of clickListener and
        // clears the selection.
        this.puzzleContainer.setOnClickListener(this.clickListener);
        this.puzzlesFrame.puzzleView.setSignatureCallback(this.signatureCallback);
        this.puzzlesFrame.setOnTextClickListener(new JionPuzzlesView.OnTextClickListener() {
            @Override
            public void onTextClick(int index, PolygonTemplate template, Rect bounds) {
                // The index and bounds are kept for computeScrollOffset before openJpetListener is
                // told of the tap.
                selectedItemIndex = index;
                itemRect = bounds;
                if (openJpetListener != null) {
                    openJpetListener.onPolygonSelected(index, template, bounds);
                }
            }
        });
        // The frame joins the container last, after every listener is set.
        this.puzzleContainer.addView(this.puzzlesFrame, lp);
    }

    /**
     * Turns style data for the current pageCount into a PolygonTemplate, or null. Null comes back
     * when sizeRatio, its entry for pageCount, the point map or its list is missing or empty, when
     * the ratio is "none" or empty, or when it does not parse as a float. Each rect string is
     * left, top, width, height on a canvas 768 wide and 768 / ratio high. Only the ratio parse is
     * caught; a bad number in any rect throws out of this method. isSinglePhoto and
     * isOriginalStyle are set along the way.
     */
    public PolygonTemplate buildTemplate(StyleBean templeData) {
        PolygonTemplate template = new PolygonTemplate();
        template.type = 1;
        template.id = 1138920;
        if (templeData.sizeRatio != null) {
            // Every per-count map is keyed by pageCount as a decimal string, such as "3" for three
            // photos.
            String ratioString = templeData.sizeRatio.get("" + this.pageCount);
            if (ratioString != null && !ratioString.equals("none") && !ratioString.equals("")) {
                float ratio;
                try {
                    // Spaces are removed before parsing, so " 0.75" gives 0.75; the value is kept
                    // both as template.ratio and locally.
                    ratio = template.ratio = Float.parseFloat(ratioString.replace(" ", ""));
                } catch (NumberFormatException e) {
                    return null;
                }
                // rects in the style data are given on a canvas 768 wide
                int babyHeight = (int) (768 / ratio);
                // babyHeight is 768 / ratio, truncated: ratio 0.75 gives 1024 and ratio 1.5 gives
                // 512; every y below is divided by it.
                if (templeData.point != null) {
                    List<String> babyRectArray = templeData.point.get("" + this.pageCount);
                    if (babyRectArray != null && babyRectArray.size() > 0) {
                        for (String babyRectString : babyRectArray) {
                            // The regex splits on an ASCII comma or a full-width comma, so
                            // "10，20,300,400" gives four parts; fewer than four parts throws an
                            // index error.
                            String[] babyRect = babyRectString.split("(,)|(，)");
                            int babyRectLeft = Integer.parseInt(MyStringUtils.trimAll(babyRect[0]));
                            int babyRectTop = Integer.parseInt(MyStringUtils.trimAll(babyRect[1]));
                            int babyRectWidth = Integer.parseInt(MyStringUtils.trimAll(babyRect[2]));
                            int babyRectHeight = Integer.parseInt(MyStringUtils.trimAll(babyRect[3]));
                            // Corners run top-left, top-right, bottom-right, bottom-left. Example
                            // with babyHeight 1024: "0,0,384,512" gives (0,0), (0.5,0), (0.5,0.5),
                            // (0,0.5).
                            PointF[] points = {new PointF((float) babyRectLeft / 768, (float) babyRectTop / babyHeight),
                                    new PointF((float) (babyRectLeft + babyRectWidth) / 768, (float) babyRectTop / babyHeight),
                                    new PointF((float) (babyRectWidth + babyRectLeft) / 768,
                                            (float) (babyRectTop + babyRectHeight) / babyHeight),
                                    new PointF((float) babyRectLeft / 768, (float) (babyRectHeight + babyRectTop) / babyHeight)};
                            template.shapes.add(points);
                        }
                        // An eight-character colour carries its own alpha and anything else gets
                        // opaque alpha: "80FF0000" becomes 0x80FF0000 through a long and an int
                        // cast, and "FF0000" becomes 0xFFFF0000. The length is checked before
                        // spaces are removed.
                        if (templeData.bgcolor != null && !templeData.bgcolor.equals("none")) {
                            String bgColor = templeData.bgcolor;
                            if (bgColor.length() == 8) {
                                template.bgColor = (int) Long.parseLong(bgColor.replace(" ", ""), 16);
                            } else {
                                template.bgColor = Integer.parseInt(bgColor.replace(" ", ""), 16) | 0xFF000000;
                            }
                        }
                        if (templeData.maskFgPic != null) {
                            String decoration = templeData.maskFgPic.get("" + this.pageCount);
                            // A mask name containing "none" anywhere is skipped, not only the
                            // exact word.
                            if (decoration != null && !decoration.equals("") && !decoration.equals("none") && !decoration.contains("none")) {
                                template.mask = decoration;
                            }
                        }
                        // A missing, empty or "none" foreground leaves template.foreground unset.
                        String foreground = templeData.fgpic != null ? templeData.fgpic.get("" + this.pageCount) : null;
                        if (foreground != null && !foreground.equals("") && !foreground.equals("none")) {
                            template.foreground = foreground;
                        }
                        // Each non-null entry gives one PolygonVariableFgData with its file path;
                        // corners are added only when a rect is given, so an entry may keep
                        // rect_point null.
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
                        // A badge goes in only when the watermark map for pageCount has a usable
                        // rect. With watermarkPic set, its Horizontal or Vertical variant is
                        // chosen by the rect's shape and looked up on disk or in assets, then
                        // through PuzzleConstant.getResourceId; without watermarkPic, one of two
                        // fixed values is chosen by shape.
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
                                    // Example: watermarkPic "badge/logo.png" with a rect 200 wide
                                    // and 100 high becomes "badge/logoHorizontal.png"; a square or
                                    // tall rect gives "badge/logoVertical.png".
                                    if (badgePath != null && !badgePath.equals("none")) {
                                        String path;
                                        // A path containing the SD card path is treated as a file;
                                        // without an extension it gets ".img" after the variant
                                        // name, while an asset path gets ".png".
                                        if (badgePath.contains(FileUtils.getSdcardPath())) {
                                            if (width > height) {
                                                int end = badgePath.lastIndexOf(".");
                                                if (end != -1) {
                                                    String suffix = badgePath.substring(end, badgePath.length());
                                                    path = badgePath.substring(0, end) + "Horizontal" + suffix;
                                                    badgeImg = path;
                                                } else {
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
                                            // A missing file falls back to a resource id found
                                            // from its path; when there is none, badgeImg becomes
                                            // null and no badge is added.
                                            if (!new File(path).exists()) {
                                                int resId = PuzzleConstant.getResourceId(path);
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
                                            // Assets go through the same fallback, ending in null
                                            // when no resource id is found.
                                            if (!AssertManagerUtils.isAssetExists(this.getContext(), path)) {
                                                int resId = PuzzleConstant.getResourceId(path);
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
                                    // waterRes and waterShapes only grow together, so the same
                                    // index pairs a badge with its shape.
                                    if (badgeImg != null && points != null) {
                                        template.waterRes.add(badgeImg);
                                        template.waterShapes.add(points);
                                    }
                                }
                            }
                        }
                        // A QR code rect always adds one picture and one shape. The picture is the
                        // user's own file when it exists, else QRCodesPic when that exists on disk
                        // or as an asset, else a fixed fallback value.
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
                                    // The user's own QR picture is looked for at a fixed path
                                    // under the SD card path and wins over the style's picture.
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
                                                // Opening the asset only tests that it exists; the
                                                // stream is closed at once, and an IOException
                                                // leaves result false.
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
                                    // qrCodeRes and qrCodeShapes grow together like the badge
                                    // lists.
                                    template.qrCodeRes.add(mQRCodeInfo_url);
                                    template.qrCodeShapes.add(points);
                                }
                            }
                        }
                        // A card block needs an entry for pageCount with a non-empty rect; its
                        // thumbnail and text colours follow the same eight-or-other hex rule as
                        // bgcolor.
                        if (templeData.visitCardMap != null && templeData.visitCardMap.size() > 0) {
                            VisitCardBean cardSource = templeData.visitCardMap.get("" + this.pageCount);
                            if (cardSource != null && cardSource.rect != null && !cardSource.rect.equals("")) {
                                PolygonCardData cardBean = new PolygonCardData();
                                cardBean.card_maxCount = cardSource.maxOptionCount;
                                cardBean.thumbImageType = cardSource.thumbImageType;
                                String color = cardSource.thumbImageColor;
                                if (color != null && !color.equals("")) {
                                    if (color.length() == 8) {
                                        cardBean.thumberColor = (int) Long.parseLong(color.replace(" ", ""), 16);
                                    } else {
                                        cardBean.thumberColor = Integer.parseInt(color.replace(" ", ""), 16) | 0xFF000000;
                                    }
                                }
                                String textColor = cardSource.textColor;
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
                                    // The card keeps the canvas size its corners were scaled by:
                                    // 768 wide and babyHeight high.
                                    cardBean.standWidth = 768;
                                    cardBean.standHeight = babyHeight;
                                }
                                if (cardSource.autoOptionKey != null && cardSource.autoOptionKey.size() > 0) {
                                    cardBean.autoOptionKey = cardSource.autoOptionKey;
                                }
                                // A card whose rect was "none" has no corners and is dropped.
                                if (cardBean.card_point != null && cardBean.standWidth > 0 && cardBean.standHeight > 0) {
                                    template.cardDatas.add(cardBean);
                                }
                            }
                        }
                        // Text entries with fewer than 11 keys are skipped. Frame gives the text
                        // box; with fewer than four parts the other fields are still read, but bl
                        // stays false and the entry is not added.
                        if (templeData.textDic != null) {
                            List<HashMap<String, String>> textMaps = templeData.textDic.get("" + this.pageCount);
                            if (textMaps != null) {
                                for (HashMap<String, String> textMap : textMaps) {
                                    if (textMap != null && textMap.size() >= 11) {
                                        PolygonTextInfo textInfo = new PolygonTextInfo();
                                        String[] hashMapArray = textMap.get("Frame").split("(,)|(，)");
                                        boolean bl;
                                        if (hashMapArray.length >= 4) {
                                            int hashMapArrayLeft = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[0]));
                                            int hashMapArrayTop = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[1]));
                                            int hashMapArrayWidth = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[2]));
                                            int hashMapArrayHeight = Integer.parseInt(MyStringUtils.trimAll(hashMapArray[3]));
                                            textInfo.polygons = new PointF[]{new PointF((float) hashMapArrayLeft / 768,
                                                    (float) hashMapArrayTop / babyHeight),
                                                    new PointF((float) (hashMapArrayLeft + hashMapArrayWidth) / 768,
                                                            (float) hashMapArrayTop / babyHeight),
                                                    new PointF((float) (hashMapArrayWidth + hashMapArrayLeft) / 768,
                                                            (float) (hashMapArrayTop + hashMapArrayHeight) / babyHeight),
                                                    new PointF((float) hashMapArrayLeft / 768,
                                                            (float) (hashMapArrayHeight + hashMapArrayTop) / babyHeight)};
                                            bl = true;
                                        } else {
                                            bl = false;
                                        }
                                        String font = textMap.get("Font");
                                        if (font != null && !font.equals("") && !font.equals("none")) {
                                            // The font name is turned into a path by
                                            // PuzzleConstant.getFontPath.
                                            textInfo.Font = PuzzleConstant.getFontPath(font);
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
                                            textInfo.saveTextAlign = textType;
                                            // Any entry with a textType marks the whole template,
                                            // which applyTextTemp requires before it reuses
                                            // remembered texts.
                                            template.hasTextType = true;
                                        }
                                        if (bl) {
                                            template.textInfos.add(textInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // With style effects on and imgEff found, the template takes that effect
                        // and its colorAlpha as a percentage: "0.6" gives 60, while "0", a
                        // negative value or unparsable text gives 0. Otherwise, and whenever style
                        // effects are off, it falls back to the ORIGINAL effect at 0, if that
                        // effect exists.
                        if (Configure.isUseStyleEffect()) {
                            String effectName = templeData.imgEff;
                            int effectIndex = MakeMixAndEffect.findColorIndex(effectName);
                            if (effectIndex >= 0) {
                                template.effectIndex = effectIndex;
                                String alphaString = MakeMixAndEffect.effectItems.get(effectIndex).colorAlpha;
                                float effectAlpha = -1.0f;
                                try {
                                    effectAlpha = Float.parseFloat(alphaString.replace(" ", ""));
                                } catch (NumberFormatException ignored) {
                                }
                                if (effectAlpha > 0.0f) {
                                    template.effAlph = (int) (effectAlpha * 100.0f);
                                } else {
                                    template.effAlph = 0;
                                }
                                // A style that names ORIGINAL itself also marks isOriginalStyle.
                                if (effectName.equals("ORIGINAL")) {
                                    this.isOriginalStyle = true;
                                }
                            } else {
                                int originalIndex = MakeMixAndEffect.findColorIndex("ORIGINAL");
                                if (originalIndex >= 0) {
                                    template.effectIndex = originalIndex;
                                    template.effAlph = 0;
                                    this.isOriginalStyle = true;
                                }
                            }
                        } else {
                            int originalIndex = MakeMixAndEffect.findColorIndex("ORIGINAL");
                            if (originalIndex >= 0) {
                                template.effectIndex = originalIndex;
                                template.effAlph = 0;
                                this.isOriginalStyle = true;
                            }
                        }
                        // The signature area is normalized like the other rects, and the picture
                        // is expected as signature.png in the style's json folder.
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
                                    // The array is stored on the template and kept locally for the
                                    // log line below.
                                    PointF[] signatureArea = template.signatureArea = new PointF[]{new PointF((float) left / 768,
                                            (float) top / babyHeight),
                                            new PointF((float) (left + width) / 768, (float) top / babyHeight),
                                            new PointF((float) (width + left) / 768, (float) (top + height) / babyHeight),
                                            new PointF((float) left / 768, (float) (height + top) / babyHeight)};
                                    template.signaturePath = templeData.templatePreview.getStyleJsonPath() + "signature.png";
                                    PLog.d("signature", "DataToTemplate signaturePointF = " + signatureArea.toString());
                                }
                            }
                        } else {
                            PLog.d("signature", "DataToTemplate templeData.signature == null ");
                        }
                        // Reached only when the template was built, so a failed build leaves
                        // isSinglePhoto as it was.
                        this.isSinglePhoto = this.pageCount <= 1;
                    } else {
                        // Every missing required part ends in null, which initWithStyle answers
                        // with a toast and popPage.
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
     * Renders the collage for a draft on the calling thread. restoreScroll(true) runs first and
     * rotationImages is stored back from the frame. With a callback, the picture from
     * getPieceBitmap(cs, false, true) goes to processImage with a path under
     * PocoJane/appdata/DraftBox, and the path it returns is passed back.
     */
    public String saveDraftImage(String fileName, int cs, int quality, int origWidth, int align, String outFile, boolean TOUCH) {
        this.puzzlesFrame.restoreScroll(true);
        // A template id above 10000 only triggers a log line while statsReported is false;
        // rendering goes on either way.
        if (this.template != null && this.template.id > 10000 && !this.statsReported) {
            PLog.log("id:" + this.template.id + "未发统计，需要最新统计系统");
        }
        String saveImgPath = null;
        this.rotationImages = this.puzzlesFrame.getImages();
        this.puzzlesFrame.getImagesInfo();
        // Without a callback nothing is rendered and null comes back.
        if (this.callback != null) {
            int puzzleMaxLen = this.puzzlesFrame.getViewUIWidth() > this.puzzlesFrame.getViewUIHeight() ? this.puzzlesFrame.getViewUIWidth() : this.puzzlesFrame.getViewUIHeight();
            Bitmap previewBmp = this.puzzlesFrame.getPieceBitmap(cs, false, true);
            float scale = (float) puzzleMaxLen / (float) (previewBmp.getWidth() > previewBmp.getHeight() ? previewBmp.getWidth() : previewBmp.getHeight());
            saveImgPath = this.callback.processImage(previewBmp, File.separator + "PocoJane/appdata/DraftBox" + File.separator + fileName);
        }
        return saveImgPath;
    }

    public void setThumbListener(ThumbItemView.Listener listener) {
        this.thumbListener = listener;
    }

    public void setColorBarCallback(LongPage.ColorBarCallback callback) {
        this.colorBarCallback = callback;
    }

    public void setLoadImageCallback(JionPage$OnJionCompleteLoadImage callback) {
        this.loadImageCallback = callback;
    }

    public void setOpenJpETInterface(JionPage$OpenJpETInterface callback) {
        this.openJpetListener = callback;
    }

    public void applyMakeEffect(HashMap<String, Object> effectBean, Bitmap srcBitmap, float alpha, Bitmap gradient) {
        this.puzzlesFrame.setPuzzleData(effectBean, srcBitmap, alpha, gradient);
    }

    /**
     * Shrinks the all-pieces tip to nothing over 250 ms, anchored at 82% of its width and at its
     * bottom edge, then sets it GONE; this only happens with more than one photo and the tip
     * visible. markShown turns the tip flag off in Configure, so showHintAnimation will not show
     * the tip again.
     */
    public void hideHint(boolean markShown) {
        if (this.pageCount > 1 && this.bottomRightHint.getVisibility() == View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    bottomRightHint.setVisibility(View.GONE);
                }
            });
            set.addAnimation(animation);
            this.bottomRightHint.startAnimation(set);
        }
        if (markShown && Configure.isShowEffAllTip()) {
            Configure.setShowEffAllTip(false);
            Configure.clearAll();
        }
    }

    /**
     * Frees what this page holds. The init listener is detached before the dialog it controls is
     * closed; then the background, the thumbnail task and the effect job go, and every effect item
     * is removed and its bitmaps released. Always returns true.
     */
    public boolean release() {
        if (this.puzzlesFrame != null) {
            this.puzzlesFrame.setOnInitializeListener(null);
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.puzzlesFrame != null) {
            this.puzzlesFrame.recycleBackground();
        }
        // A running task is cancelled with interruption; in either case the field ends null.
        if (this.makeScrollViewItemTask != null && this.makeScrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.makeScrollViewItemTask.cancel(true);
            this.makeScrollViewItemTask = null;
        } else {
            this.makeScrollViewItemTask = null;
        }
        // The thread is interrupted and the runnable's flag set, so its posted step drops the
        // result: a single-piece job recycles its bitmap and an all-pieces job only stops its
        // spinner.
        if (this.makeImageThread != null && !this.makeImageThread.isInterrupted()) {
            this.makeImageThread.interrupt();
            this.makeImageThread = null;
            if (this.makeImageRunnable != null) {
                if (this.makeImageRunnable instanceof MakeImageRunnable) {
                    ((MakeImageRunnable) this.makeImageRunnable).cancel();
                    PLog.d("MakeImg", "取消单个图片添加效果线程");
                } else if (this.makeImageRunnable instanceof MakeAllImageRunnable) {
                    ((MakeAllImageRunnable) this.makeImageRunnable).cancel();
                    PLog.d("MakeImg", "取消所有图片添加效果线程");
                }
                this.makeImageRunnable = null;
            }
        }
        // Items are taken from index 0 until the list is empty, each releasing its bitmaps after
        // removal.
        if (this.styleItemContainer != null) {
            while (this.styleItemContainer.getChildCount() > 0) {
                EffectIconView item = (EffectIconView) this.styleItemContainer.getChildAt(0);
                this.styleItemContainer.removeView(item);
                item.releaseBitmaps();
            }
        }
        return true;
    }

    /**
     * Starts rendering on a new thread and returns true at once. restoreScroll(true) and storing
     * rotationImages run on the caller's thread first. The callback's processImage and onResult
     * then run on the worker thread, not the UI thread, so onResult has to post any view work
     * itself.
     */
    public boolean startMakeImage(final int fileName, final int index, int quality, int scale, final String path, boolean callback) {
        this.puzzlesFrame.restoreScroll(true);
        if (this.template != null && this.template.id > 10000 && !this.statsReported) {
            PLog.log("id:" + this.template.id + "未发统计，需要最新统计系统");
        }
        this.rotationImages = this.puzzlesFrame.getImages();
        PolygonImageInfo[] imagesInfo = this.puzzlesFrame.getImagesInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fileName and index are the wanted width and height: the picture is rendered at the
                // larger of the two and handed to the callback, which gives back its path.
                Bitmap bmp = puzzlesFrame.getPieceBitmap(Math.max(fileName, index), false, true);
                // The callback is read on the worker thread, after the thread starts.
                BasePage.Callback cb = JionPage.this.callback;
                if (cb != null) {
                    // The path processImage returns goes straight to onResult.
                    cb.onResult(cb.processImage(bmp, path));
                }
            }
        }).start();
        return true;
    }

    /**
     * Sets up the page from a style: records the callback, photos, pageCount, theme and style,
     * builds the template, applies the optional jpetBean overrides and waits for layout to build
     * the frame. Returns true on success; a failed build shows a toast, pops the page and returns
     * false. A null image array returns false at once.
     */
    public boolean initWithStyle(RotationImg[] imageInfoArray, StyleBean style,
                                 HashMap<String, Object> jpetBean, BasePage.Callback callback) {
        boolean bret = false;
        if (imageInfoArray != null && imageInfoArray.length >= 0) {
            this.callback = callback;
            this.rotationImages = imageInfoArray;
            this.pageCount = imageInfoArray.length;
            this.theme = style.templatePreview.getTheme();
            this.styleBean = style;
            this.template = this.buildTemplate(style);
            if (this.template == null) {
                Toast.makeText(this.getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
                MainActivity.instance.popPage();
            } else {
                // A jpetBean value is only used when it has the expected type; a wrong type counts
                // as absent.
                if (jpetBean != null && jpetBean.size() > 0) {
                    int wenliIndex = -1;
                    if (jpetBean.get("wenliIndex") instanceof Integer) {
                        wenliIndex = (Integer) jpetBean.get("wenliIndex");
                    }

                    // -2 marks an absent background colour, leaving -1 usable as a colour value.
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

                    // Each override replaces the template's value only when it was present.
                    if (wenliIndex != -1) {
                        this.template.textureRes = wenliIndex;
                    }
                    if (colorBg != -2) {
                        this.template.bgColor = colorBg;
                    }
                    if (effAlpha != -1.0f) {
                        this.template.textureAlpha = effAlpha;
                    }
                    if (effStr != null) {
                        this.template.textureEffect = effStr;
                    }
                    // A font colour goes to every text entry and to colorHex.
                    if (fontColor != null && this.template != null && this.template.textInfos != null && this.template.textInfos.size() > 0) {
                        for (int index = 0; index < this.template.textInfos.size(); ++index) {
                            this.template.textInfos.get(index).FontColor = fontColor;
                        }
                        this.template.colorHex = fontColor;
                    }
                    // The font colour is parsed like bgcolor: eight hex digits keep their alpha,
                    // others get opaque alpha, and the result recolours every variable foreground
                    // and both colours of each card.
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
                                    cBg.thumberColor = bwColor;
                                }
                            }
                        }
                    }
                }
                // The rest of setup continues once the bottom bar is laid out.
                this.setupAfterLayout(null);
                bret = true;
            }
        }
        return bret;
    }

    /**
     * Like initWithStyle, but with a ready template and saved per-image info; buildTemplate is not
     * run, so isSinglePhoto is set here, and the info goes on to setupAfterLayout so the frame
     * restores it. A null template toasts, pops the page and returns false.
     */
    public boolean initWithTemplate(RotationImg[] imageInfoArray, PolygonImageInfo[] imageInfoDataList, StyleBean style, PolygonTemplate template, HashMap<String, Object> jpetBean, BasePage.Callback callback) {
        if (imageInfoArray != null && imageInfoArray.length >= 0) {
            this.callback = callback;
            this.rotationImages = imageInfoArray;
            this.pageCount = imageInfoArray.length;
            if (this.pageCount <= 1) {
                this.isSinglePhoto = true;
            }
            this.theme = style.templatePreview.getTheme();
            this.styleBean = style;
            // The given template object is kept and changed in place by the overrides below.
            this.template = template;
            if (this.template == null) {
                Toast.makeText(this.getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
                MainActivity.instance.popPage();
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
                        this.template.textureRes = wenliIndex;
                    }
                    if (colorBg != -2) {
                        this.template.bgColor = colorBg;
                    }
                    if (effAlpha != -1.0f) {
                        this.template.textureAlpha = effAlpha;
                    }
                    if (effStr != null) {
                        this.template.textureEffect = effStr;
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
                                    cBg.thumberColor = bwColor;
                                }
                            }
                        }
                    }
                }
                // The per-image info is passed on to the setup that follows the bottom bar's layout.
                this.setupAfterLayout(imageInfoDataList);
                return true;
            }
        }
        return false;
    }

    /**
     * Maps six category names to their icon arrays; any other name gives null, and a null type
     * throws.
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

    /**
     * Only the frame's selection is cleared; selectedIndex, the popup and the effect list are left
     * as they are.
     */
    public void pausePuzzle() {
        this.puzzlesFrame.clearSelection();
    }

    public void resumePuzzle() {
        this.puzzlesFrame.release();
    }

    /**
     * Redraws the pieces; before the frame exists it does nothing.
     */
    public void cancelSelection() {
        if (this.puzzlesFrame != null) {
            this.puzzlesFrame.invalidatePieces();
        }
    }

    /**
     * Each category gets three values; timerFactory is created here too, so the constructor calls
     * this before initViews.
     */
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
     * Builds every view in code: the puzzle container, the bottom tab bar with its template and
     * background tabs, the piece popup menu, and the bottom panel holding the effect list, the
     * strength slider, the all-pieces button and its tip. Tabs, popup, panel, slider row, spinners
     * and tip start hidden; the listeners above show them.
     */
    protected void initViews() {
        // The whole page draws in a software layer, set through Utils by the layer type's name.
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
        this.puzzleContainer = new FrameLayout(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = 17;
        this.addView(this.puzzleContainer, lp);
        lp = new FrameLayout.LayoutParams(-1, ShareData.getRealPixel(83));
        lp.gravity = 81;
        this.bottomBar = new LinearLayout(this.getContext());
        lp.bottomMargin = this.bottomMargin;
        this.bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.bottomBar, lp);
        // Ids 1, 11 and 12 are given by hand; only 11 and 12 are used by the RelativeLayout rules
        // below.
        this.bottomBar.setId(1);
        LinearLayout layout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layout.setGravity(Gravity.CENTER);
        this.bottomBar.addView(layout, llp);
        this.templateButtonFrame = new FrameLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Hidden until initializeListener.onInitialize reports a loaded collage.
        this.templateButtonFrame.setVisibility(View.INVISIBLE);
        layout.addView(this.templateButtonFrame, llp);
        this.templateIcon = new ImageView(this.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.templateIcon.setImageResource(2130838191);
        this.templateIcon.setImageDrawable(this.getContext().getResources().getDrawable(2130838342));
        fp.gravity = 17;
        // The highlight behind each tab stays hidden until floatBtnStatusListener shows it.
        this.templateIcon.setVisibility(View.INVISIBLE);
        this.templateButtonFrame.addView(this.templateIcon, fp);
        this.templateButton = new LinearLayout(this.getContext());
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 17;
        this.templateButton.setOrientation(LinearLayout.VERTICAL);
        this.templateButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // Both tabs use clickListener, which tells them apart by identity.
        this.templateButton.setOnClickListener(this.clickListener);
        this.templateButtonFrame.addView(this.templateButton, fp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView icon = new ImageView(this.getContext());
        icon.setImageDrawable(this.getContext().getResources().getDrawable(2130838346));
        this.templateButton.addView(icon, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(this.getContext());
        text.setText("模板");
        // Labels are 10 dp; -1 is opaque white.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        text.setTextColor(-1);
        this.templateButton.addView(text, llp);
        layout = new LinearLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layout.setGravity(Gravity.CENTER);
        this.bottomBar.addView(layout, llp);
        this.backgroundButtonContainer = new FrameLayout(this.getContext());
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.backgroundButtonContainer.setVisibility(View.INVISIBLE);
        layout.addView(this.backgroundButtonContainer, llp);
        this.backgroundIcon = new ImageView(this.getContext());
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.backgroundIcon.setImageDrawable(this.getContext().getResources().getDrawable(2130838342));
        fp.gravity = 17;
        this.backgroundIcon.setVisibility(View.INVISIBLE);
        this.backgroundButtonContainer.addView(this.backgroundIcon, fp);
        this.backgroundTab = new LinearLayout(this.getContext());
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 17;
        this.backgroundTab.setOrientation(LinearLayout.VERTICAL);
        this.backgroundTab.setGravity(Gravity.CENTER_HORIZONTAL);
        this.backgroundTab.setOnClickListener(this.clickListener);
        this.backgroundButtonContainer.addView(this.backgroundTab, fp);
        icon = new ImageView(this.getContext());
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        icon.setImageDrawable(this.getContext().getResources().getDrawable(2130838344));
        this.backgroundTab.addView(icon, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text = new TextView(this.getContext());
        text.setText("背景");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        text.setTextColor(-1);
        this.backgroundTab.addView(text, llp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 48;
        this.popupMenu = new RelativeLayout(this.getContext());
        this.popupMenu.setBackgroundResource(2130838279);
        this.addView(this.popupMenu, fp);
        this.popupMenu.setVisibility(View.INVISIBLE);
        // Being clickable, the popup takes taps on its own background, so they do not reach the
        // puzzle container and clear the selection.
        this.popupMenu.setClickable(true);
        RelativeLayout.LayoutParams rlLisp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLisp.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout menuPanel = new LinearLayout(this.getContext());
        menuPanel.setGravity(Gravity.CENTER_VERTICAL);
        menuPanel.setOrientation(LinearLayout.HORIZONTAL);
        this.popupMenu.addView(menuPanel, rlLisp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.buttonGroupFrame = new FrameLayout(this.getContext());
        llp.rightMargin = Utils.getRealPixel(2);
        menuPanel.addView(this.buttonGroupFrame, llp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 17;
        this.closeButton = new ImageButton(this.getContext());
        this.closeButton.setButtonImage(2130838272, 2130838273);
        fp.topMargin = Utils.getRealPixel(4);
        fp.bottomMargin = Utils.getRealPixel(4);
        this.closeButton.setOnClickListener(this.clickListener);
        this.buttonGroupFrame.addView(this.closeButton, fp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 53;
        this.hdIcon = new ImageView(this.getContext());
        this.hdIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.hdIcon.setImageResource(2130838274);
        // The hd badge on the close button shows only while Configure.isShowEditNew is on.
        if (Configure.isShowEditNew()) {
            this.hdIcon.setVisibility(View.VISIBLE);
        } else {
            this.hdIcon.setVisibility(View.GONE);
        }
        this.buttonGroupFrame.addView(this.hdIcon, fp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.flipButton = new ImageButton(this.getContext());
        this.flipButton.setButtonImage(2130838275, 2130838276);
        this.flipButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.flipButton, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.mirrorButton = new ImageButton(this.getContext());
        this.mirrorButton.setButtonImage(2130838282, 2130838283);
        this.mirrorButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.mirrorButton, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llp.rightMargin = Utils.getRealPixel(2);
        this.rotateButton = new ImageButton(this.getContext());
        this.rotateButton.setButtonImage(2130838280, 2130838281);
        this.rotateButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.rotateButton, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.shuffleButton = new ImageButton(this.getContext());
        this.shuffleButton.setButtonImage(2130838284, 2130838285);
        this.shuffleButton.setOnClickListener(this.clickListener);
        menuPanel.addView(this.shuffleButton, llp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.bottomPanel = new RelativeLayout(this.getContext());
        fp.gravity = 80;
        // Stays GONE until showEffectItems first slides the list in, and goes back to GONE in
        // hideAnimationListener.
        this.bottomPanel.setVisibility(View.GONE);
        this.addView(this.bottomPanel, fp);
        rlLisp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.bottomBarFrame = new FrameLayout(this.getContext());
        rlLisp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomBarFrame.setBackgroundResource(2130837815);
        this.bottomBarFrame.setId(11);
        this.bottomPanel.addView(this.bottomBarFrame, rlLisp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 16;
        this.bottomBarContent = new LinearLayout(this.getContext());
        this.bottomBarContent.setOrientation(LinearLayout.HORIZONTAL);
        this.bottomBarFrame.addView(this.bottomBarContent, fp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 16;
        this.seekBarContainer = new LinearLayout(this.getContext());
        this.seekBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The slider row and bottomBarContent share bottomBarFrame; the click handlers keep one of
        // them visible at a time.
        this.seekBarContainer.setVisibility(View.GONE);
        this.bottomBarFrame.addView(this.seekBarContainer, fp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.seekBarRow = new LinearLayout(this.getContext());
        this.seekBarRow.setOrientation(LinearLayout.HORIZONTAL);
        this.seekBarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the slider row stay in the row.
            }
        });
        this.seekBarContainer.addView(this.seekBarRow, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llp.gravity = 16;
        this.seekBar = new SeekBar(this.getContext());
        this.seekBar.setProgressDrawable(this.getResources().getDrawable(2130838391));
        this.seekBar.setThumb(this.getResources().getDrawable(2130838392));
        // Progress runs from 0 to 100, the same scale as the strength setImageEffectAlph receives
        // and the 100 that MakeImageRunnable falls back to.
        this.seekBar.setMax(100);
        this.seekBar.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekBarRow.addView(this.seekBar, llp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        llp.gravity = 17;
        this.seekIconFrame = new FrameLayout(this.getContext());
        this.seekIconFrame.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
        this.seekBarRow.addView(this.seekIconFrame, llp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 17;
        // In the slider row this icon starts the all-pieces job, like bottomRightButton; seekIcon
        // below is its spinner, shown over it while the job runs.
        this.seekBackIcon = new ImageView(this.getContext());
        this.seekBackIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.seekBackIcon.setImageDrawable(this.getResources().getDrawable(2130837805));
        this.seekBackIcon.setOnClickListener(this.clickListener);
        this.seekIconFrame.addView(this.seekBackIcon, fp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = 17;
        this.seekIcon = new ImageView(this.getContext());
        this.seekIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Hidden until the all-pieces job starts from the slider row.
        this.seekIcon.setVisibility(View.GONE);
        this.seekIcon.setImageResource(2130837808);
        this.seekIconFrame.addView(this.seekIcon, fp);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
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
        // A tap on the preview image also clears the selection, through the last branch of
        // clickListener.
        this.previewImage.setOnClickListener(this.clickListener);
        this.bottomBarContent.addView(this.previewImage, llp);
        this.styleScrollView = new ElasticHorizontalScrollView(this.getContext());
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.styleScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.styleScrollView.setHorizontalScrollBarEnabled(false);
        this.styleScrollView.setHorizontalFadingEdgeEnabled(false);
        this.styleScrollView.setBackgroundResource(2130837770);
        this.bottomBarContent.addView(this.styleScrollView, llp);
        this.styleItemContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.styleItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.styleScrollView.addView(this.styleItemContainer, lparam);
        // The elastic scroll view is told which child is its content.
        this.styleScrollView.setContent(this.styleItemContainer);
        rlLisp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.bottomRightFrame = new FrameLayout(this.getContext());
        // The anchor id must match the one set on bottomBarFrame.
        rlLisp.addRule(RelativeLayout.ABOVE, 11);
        rlLisp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The tip below is anchored above this id, so it sits over the all-pieces button.
        this.bottomRightFrame.setId(12);
        this.bottomPanel.addView(this.bottomRightFrame, rlLisp);
        rlLisp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLisp.addRule(RelativeLayout.ABOVE, 12);
        rlLisp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLisp.rightMargin = Utils.getRealPixel(15);
        this.bottomRightHint = new ImageView(this.getContext());
        this.bottomRightHint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Hidden at first; showHintAnimation and hideHint each test its visibility before
        // animating it.
        this.bottomRightHint.setVisibility(View.GONE);
        this.bottomRightHint.setImageResource(2130837803);
        this.bottomPanel.addView(this.bottomRightHint, rlLisp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.bottomRightButton = new ImageView(this.getContext());
        fp.gravity = 17;
        this.bottomRightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.bottomRightButton.setOnClickListener(this.clickListener);
        this.bottomRightButton.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
        this.bottomRightFrame.addView(this.bottomRightButton, fp);
        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.bottomRightIcon = new ImageView(this.getContext());
        // Spinner for bottomRightButton; clickListener shows and spins it, and
        // MakeAllImageRunnable hides it.
        this.bottomRightIcon.setVisibility(View.GONE);
        fp.gravity = 17;
        this.bottomRightIcon.setImageResource(2130837763);
        this.bottomRightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.bottomRightFrame.addView(this.bottomRightIcon, fp);
    }

    /**
     * Delegates to the frame, so it needs the frame to exist.
     */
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
     * Clears the selection on this page and in the frame, hides the popup and calls
     * setScroll(true). In editing mode the effect list also leaves, but only after its slide-in
     * animation has ended; a call during the slide-in leaves the list shown while selectedIndex is
     * already -1.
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
            // getAnimation is the slide-in set by showEffectItems; with no animation, or one still
            // running, nothing slides.
            if (animation != null && animation.hasEnded()) {
                if (this.bottomRightFrame.getVisibility() == 0) {
                    SlibTransAnimation.fadeOut(this.bottomRightFrame, 400L, null);
                }
                // The all-pieces button fades out only when it is visible, while the list slides
                // down; hideAnimationListener then hides the panel and ends editing.
                SlibTransAnimation.slideOutBottom(this.bottomBarFrame, 400L, this.hideAnimationListener);
            }
        }
    }

    public void showHintAnimation() {
        // Besides the visibility tests on the all-pieces frame and the tip, the tip needs more
        // than one photo, the tip flag on in Configure, and a collage that is not single-photo.
        if (this.pageCount > 1 && this.bottomRightFrame.getVisibility() == 0 && this.bottomRightHint.getVisibility() == 8 && Configure.isShowEffAllTip() && !this.isSinglePhoto) {
            this.bottomRightHint.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(true);
            // Grows from nothing to full size over 250 ms, anchored at 82% of its width and at its
            // bottom edge, the reverse of hideHint.
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(250);
            set.addAnimation(animation);
            this.bottomRightHint.startAnimation(set);
        }
    }

    /**
     * Copies text presets from TextTempInfo into the template. User-name entries take customText
     * unless loading from a draft, and keep their text when customText is null or empty. Other
     * entries take the first remembered text with the same textType (saveTextAlign), but only when
     * the template has any textType at all.
     */
    public void applyTextTemp() {
        int size;
        int sizeTmp;
        // A remembered font colour replaces the template's colorHex even when no texts are
        // remembered.
        if (TextTempInfo.fontColor != null) {
            this.template.colorHex = TextTempInfo.fontColor;
        }
        if (TextTempInfo.memoryTexts.size() > 0) {
            size = this.template.textInfos.size();
            sizeTmp = TextTempInfo.memoryTexts.size();
            for (int i = 0; i < size; ++i) {
                String textType = this.template.textInfos.get(i).saveTextAlign;
                // User-name entries skip the textType matching; when loading from a draft they go
                // through the matching like any other entry.
                if (this.template.textInfos.get(i).isUserName && !DraftBoxDatas.fromDraft) {
                    if (TextTempInfo.customText == null || TextTempInfo.customText.equals("")) continue;
                    this.template.textInfos.get(i).text = TextTempInfo.customText;
                    continue;
                }
                if (!this.template.hasTextType) continue;
                // The first remembered text whose align equals the entry's textType wins; an entry
                // without a textType never matches.
                for (int j = 0; j < sizeTmp; ++j) {
                    if (TextTempInfo.memoryTexts.get(j).align.equals(textType)) {
                        this.template.textInfos.get(i).text = TextTempInfo.memoryTexts.get(j).text;
                        // mChangText marks the entry's text as replaced.
                        this.template.textInfos.get(i).mChangText = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the picker for one photo. The choice comes back through chooseImageListener.
     */
    public void openPhotoPicker() {
        PhotoPickerPage page = new PhotoPickerPage(this.getContext());
        page.setModel(16730372);
        page.setOnNextClickListener(this.chooseImageListener);
        // The picker runs as an overlay, which chooseImageListener closes.
        MainActivity.instance.showOverlay(page);
    }

    /**
     * Slides the frame up over 200 ms by the value computeScrollOffset gives, so a text tap must
     * first have set selectedItemIndex and itemRect.
     */
    public void scrollToSelected() {
        float offset = this.computeScrollOffset();
        SlibTransAnimation.slideUpBy(this.puzzlesFrame, 200L, null, offset);
    }

    /**
     * Finds how far the frame must move up so the tapped text's bottom edge sits a tenth of the
     * screen height above the usable bottom, as a fraction of the frame's height, or 0 when it
     * already does.
     */
    public float computeScrollOffset() {
        int topHeight = ShareData.getRealPixel(74);
        // The third corner is bottom-right, so its normalized y is the text box's bottom edge.
        float maxY = this.template.textInfos.get(this.selectedItemIndex).polygons[2].y;
        float layoutHeight = this.template.textInfos.get(this.selectedItemIndex).LayoutHeight;
        int dropBarHeight = (int) ((double) Utils.screenHeight * 0.029);
        // Screen y of the text's bottom: its normalized bottom times itemRect's height, less the
        // frame's scroll, plus ShareData.getRealPixel(74) and 2.9% of the screen height.
        int bottomLineY = dropBarHeight + topHeight + (int) ((float) this.itemRect.height() * maxY - this.puzzlesFrame.getScollViewY());
        // The usable bottom is the screen height less the top bar, title and status bar heights
        // and 3 more pixels.
        int bottomHeight = Utils.screenHeight - (Constant.topBarHeight + Constant.titleHeight + Constant.statusBarHeight + 3);
        // Example: screenHeight 2000 gives a margin of 200. With bottomHeight 1700, bottomLineY
        // 1400 leaves 300, so 0; bottomLineY 1600 leaves 100, so a frame 1000 high gives (200 -
        // 100) / 1000 = 0.1.
        if (bottomHeight - bottomLineY >= Utils.screenHeight / 10) {
            return 0.0f;
        }
        if (bottomHeight - bottomLineY >= 0) {
            return (float) (Utils.screenHeight / 10 - (bottomHeight - bottomLineY)) / (float) this.puzzlesFrame.getHeight();
        }
        // Example: bottomLineY 1800 is 100 past bottomHeight 1700, so a frame 1000 high gives
        // (1800 - 1700 + 200) / 1000 = 0.3.
        if (bottomHeight - bottomLineY < 0) {
            return (float) (bottomLineY - bottomHeight + Utils.screenHeight / 10) / (float) this.puzzlesFrame.getHeight();
        }
        return -1.0f;
    }

    /**
     * Reports the frame's isFull.
     */
    public boolean isPuzzleReady() {
        return this.puzzlesFrame.isFull();
    }

    /**
     * Once the bottom bar has its size, the puzzle frame is built above it: placed fresh when
     * imageInfos is null, else restored from imageInfos.
     */
    private void setupAfterLayout(final PolygonImageInfo[] imageInfos) {
        this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so the frame is built once and
                // later layouts of the bar do not build it again.
                bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a bar 120 pixels high and a bottomMargin of 14 give viewMode 134.
                viewMode = bottomBar.getHeight() + bottomMargin;
                setupPuzzleFrame(rotationImages, imageInfos, imageInfos == null, 0.03f, viewMode);
            }
        });
    }

    /**
     * Fills the effect list with one item per effect for the selected piece; their thumbnails come
     * from makeScrollViewItemTask. The list slides in when it is not shown yet.
     */
    private void showEffectItems() {
        // A cancelled AsyncTask does not reach onPostExecute, so the old task does not fill the
        // items removed below.
        if (this.makeScrollViewItemTask != null) {
            this.makeScrollViewItemTask.cancel(true);
        }
        while (this.styleItemContainer.getChildCount() > 0) {
            EffectIconView item = (EffectIconView) this.styleItemContainer.getChildAt(0);
            this.styleItemContainer.removeView(item);
            item.releaseBitmaps();
        }
        for (int i = 0; i < MakeMixAndEffect.effectItems.size(); i++) {
            EffectIconView item = new EffectIconView(this.getContext());
            // The view id is the effect index that itemClickListener reads back; each item is 94
            // by 110 after Utils.toPixels.
            item.setId(i);
            item.setOnClickListener(this.itemClickListener);
            this.styleItemContainer.addView(item, new LinearLayout.LayoutParams(Utils.toPixels(94), Utils.toPixels(110)));
        }
        // No item is checked until the user taps one.
        this.pendingEffectIndex = -1;
        // A new task each time, since an AsyncTask runs only once; it gets the piece's bitmap, its
        // current effect index and the piece index.
        this.makeScrollViewItemTask = new JionPage$MakeScrollViewItemTask(this);
        this.makeScrollViewItemTask.execute(this.puzzlesFrame.getImageBitmap(this.selectedIndex),
                this.puzzlesFrame.puzzleView.getImageEffectIndex(this.selectedIndex), this.selectedIndex);
        // The slide-in only runs when the list is not out yet; picking another piece while editing
        // just refills the list.
        if (!this.isEditing && this.bottomPanel.getVisibility() != VISIBLE) {
            this.bottomPanel.setVisibility(VISIBLE);
            this.bottomRightButton.setImageResource(R.drawable.choose_effect_all_btn);
            // resetSelection lets the list slide out only once this slide-in has ended.
            SlibTransAnimation.slideInFromRight(this.bottomRightFrame, 400L, null);
            SlibTransAnimation.slideInFromBottom(this.bottomBarFrame, 400L, this.showAnimationListener);
        }
    }

    /**
     * Drops the effect job still running, if any, and starts runnable on its own thread.
     */
    void runMakeImage(Runnable runnable) {
        // Cancelling only sets the old job's flag; its thread runs to the end and its posted step
        // drops the result. The fields then point to the new job, which release can cancel.
        if (this.makeImageRunnable instanceof MakeImageRunnable) {
            ((MakeImageRunnable) this.makeImageRunnable).cancel();
        } else if (this.makeImageRunnable instanceof MakeAllImageRunnable) {
            ((MakeAllImageRunnable) this.makeImageRunnable).cancel();
        }
        this.makeImageRunnable = runnable;
        this.makeImageThread = new Thread(runnable);
        this.makeImageThread.start();
    }

    /**
     * Renders effect effectIndex on the selected piece's photo on a worker thread and puts it on
     * that piece on the UI thread, at the piece's strength or, without one, at full strength.
     */
    class MakeImageRunnable implements Runnable {
        private final int effectIndex;
        /**
         * The piece is captured when the job is made, so a later change of selection does not move
         * the result to another piece.
         */
        private final int pieceIndex = selectedIndex;
        /**
         * Set by cancel and read in the posted step, which then recycles the bitmap instead of
         * showing it.
         */
        private volatile boolean cancelled = false;

        MakeImageRunnable(int effectIndex) {
            this.effectIndex = effectIndex;
        }

        void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            Bitmap src = puzzlesFrame.getImageBitmap(this.pieceIndex);
            // The effect is applied to a mutable ARGB_8888 copy, so the piece's own bitmap is not
            // passed in; with no source bitmap, null is passed on.
            final Bitmap bmp = src == null ? null
                    : MakeMixAndEffect.applyEffectItemAt(getContext(), src.copy(Bitmap.Config.ARGB_8888, true), this.effectIndex, false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        return;
                    }
                    int alpha = puzzlesFrame.puzzleView.getImageEffectAlpha(pieceIndex);
                    // A strength above 0 is kept and 0 or less becomes 100: a piece at 40 stays at
                    // 40, and one with no strength yet gets 100.
                    puzzlesFrame.setPieceBitmap(pieceIndex, effectIndex, alpha > 0 ? alpha : 100, bmp);
                    // Only the latest job gets here, since runMakeImage cancels each earlier one
                    // on the UI thread first, so clearing these fields never drops a newer job.
                    makeImageRunnable = null;
                    makeImageThread = null;
                }
            });
        }
    }

    /**
     * Gives every piece the selected piece's effect and strength; the pieces' effect pictures are
     * then made again by the frame's loader. loading is the spinning icon to stop when done.
     */
    class MakeAllImageRunnable implements Runnable {
        private final ImageView loading;
        private volatile boolean cancelled = false;

        MakeAllImageRunnable(ImageView loading) {
            this.loading = loading;
        }

        void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // All the work runs in the posted step on the UI thread; the worker thread only posts
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner stops whether or not the job was cancelled.
                    loading.clearAnimation();
                    loading.setVisibility(GONE);
                    if (!cancelled) {
                        // selectedIndex is read when this step runs, not when the job was made.
                        puzzlesFrame.setAllImageEffectBitmap(puzzlesFrame.puzzleView.getImageEffectIndex(selectedIndex),
                                puzzlesFrame.puzzleView.getImageEffectAlpha(selectedIndex));
                        puzzlesFrame.release();
                        makeImageRunnable = null;
                        makeImageThread = null;
                    }
                }
            });
        }
    }

}
