/*
 * Builds a full-screen picker for images and, optionally, videos. A top bar holds a back button, a
 * finish button that stays disabled until something is picked, and a count badge. A grid page sits
 * in pageContainer, a folder list slides up over a dimmed overlay, and a bottom strip shows the
 * current folder's cover and name. Callers configure it through setMode, setChooseMaxNumber,
 * setDoBackListener and the listener setters. setMode has to run before any preselection, because
 * its openMyPhoto call builds the grid and fills the static infos array that setDoBackListener
 * searches. Grid taps pass through preChooseListener for limit, ratio and file checks, then
 * imageSelectListener keeps selectedImages and the ImageList thumbnails in step, and chosen paths
 * leave through notifyChooseResult at most once per resume.
 */
package com.velrivex.common.friendbytag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.GroupItemView;
import com.velrivex.common.photopicker.ImageBrowser;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.utils.FileUtils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * Picker page hosted as a popup by CommunityLayout.instance. The static fields below are shared by
 * every instance and are reset in onClose, so two pickers open at once would see each other's
 * limits and image array.
 */
public class MPhotoPickerPage extends BasePage {
    /**单选 */
    public static final int MODE_SINGLE = 0;
    /**多选  */
    public static final int MODE_MULTI = 1;
    /**拼图*/
    public static final int MODE_PUZZLES = 2;
    /**可重复选择*/
    public static final int MODE_REPEAT = 4;
    /**
     * Upper limit on how many items can be picked, shared across instances. A value of -1 disables
     * every limit check in preChooseListener and makes ImageList show no maximum. onClose puts it
     * back to 1.
     */
    public static int mChooseMaxNumber = 1;
    /**
     * Written by setImageLimit and reset to false in onClose. Because it is static, the value set
     * by one page is seen by all of them.
     */
    public static boolean IsLimitSize = false;

    /**
     * Page kinds passed to switchPage. Both the default grid (pageTypeImages) and a single
     * folder's grid (pageTypeAll) create an MImagePage, while pageTypeFolder creates a
     * FolderListView.
     */
    private final int pageTypeFolder = 1;
    private final int pageTypeImages = 2;
    private final int pageTypeAll = 3;

    /**
     * Read by selectImage and deselectImage to decide whether currentPage can be cast to
     * MImagePage and updated.
     */
    private int currentPageType;
    private IPage currentPage;

    private OnChooseImageListener chooseImageListener;
    private OnCancelListener cancelListener;
    private DoBackListener doBackListener;

    private TextView selectedCountText;
    private RelativeLayout pageContainer;
    private RelativeLayout bottomContainer;
    private ImageList selectedImageList;

    /**
     * Holds one of the MODE_ constants. MODE_REPEAT is 4 rather than 3, so the modes are compared
     * one by one and never treated as a range.
     */
    private int selectMode = MODE_SINGLE;
    private int chooseMinNumber = 1;
    private int sortType = 1;
    /**
     * Smallest accepted short-side to long-side ratio, used only when ratioRestricted is true. A
     * 1000x3200 image gives exactly 0.3125 and passes, since the check is a strict less-than. A
     * 1000x4000 image gives 0.25 and is refused.
     */
    private float minRatio = 0.3125f;
    /**
     * Current picks in selection order. This order becomes the order of the path array handed to
     * the choose listener, and the event bus indexes into this list.
     */
    private ArrayList<ImageStore.ImageInfo> selectedImages = new ArrayList<ImageStore.ImageInfo>();
    /**
     * Page types in the order they were last shown, with no repeats. It is kept by
     * addToPageHistory and popPageHistory.
     */
    private ArrayList<Integer> pageHistory = new ArrayList<Integer>();
    private String[] folderPaths = null;
    private boolean ratioRestricted = false;
    /**
     * Set once a result has gone out, so repeated taps cannot deliver twice. onResume clears it so
     * a later choice can be delivered again.
     */
    private boolean resultDelivered = false;
    /**
     * One-shot flag that is consumed by the next selectImage or deselectImage call. It makes that
     * call renumber or rescan the grid instead of only toggling the mark.
     */
    private boolean needsRefresh = false;

    private boolean mPuzzlesCrop = false;
    private ImageButton closeButton;
    private RelativeLayout folderPopupLayout;
    private ImageButton folderListButton;
    private ImageButton myPhotoButton;
    private RelativeLayout topBarLayout;
    ImageView backButton;
    TextView albumTextView;

    MImagePage imagePage;
    /**
     * Static copy of the default grid's list, rebuilt by openMyPhoto and nulled in onClose.
     * setDoBackListener matches preselected paths against it, so it must be filled first.
     */
    public static ImageStore.ImageInfo infos[] ;

    /**
     * Running counter used to stamp uploadId onto newly picked items. It is reset to 0 each time a
     * page is constructed.
     */
    public static int curPicIndex = 0;
    LayoutInflater inflater;
    TextView titleText;
    RelativeLayout.LayoutParams titleBarParams;
    ImageView downPushButton;
    ContinueView finishButton;
    LinearLayout titleLayout;
    RelativeLayout topBarView;
    ContinueView countBadge;

    /**
     * True while the slide-up folder list is open. The back button and onBack check it to close
     * the list before leaving the page.
     */
    boolean folderListShown = false;
    RelativeLayout folderOverlay;
    FolderListView folderListView;
    ImageView folderCoverView;
    TextView folderNameText;
    ImageView folderArrowView;
    LinearLayout selectedStripLayout;
    /**是否允许选择视频 */
    public static boolean allowLoadVideo = false;
    /**
     * When true, the end of the hide animation clears this flag and rebuilds the default grid
     * through openMyPhoto.
     */
    boolean pendingReopenMyPhoto = false;

    /**
     * openImageList matches these names by identity. That match holds because loadGroups assigns
     * these same String objects to the first two folder groups.
     */
    final String allFolderName = "所有图片";
    final String videoFolderName = "视频";

    /**
     * Created on the constructing thread. It carries UI work back from the video thumbnail thread
     * and defers scrolling and deselection, and onClose drops its pending callbacks.
     */
    Handler mainHandler = new Handler();
    RelativeLayout bottomBar;
    /**
     * Passed to doBackListener on every exit. When false, preselected items are marked invisible
     * in setDoBackListener and the exit tracking event is skipped.
     */
    boolean backCancelable = true;

    /**外部已选的图片地址  */
    ArrayList<String> preselectedPaths = null;

    /**
     * Lets other pages change the selection over the event bus. Both events carry an int[] of
     * indexes in params[0] and a count in params[1].
     */
    Event.OnEventListener eventListener = new Event.OnEventListener()
    {

        @Override
        public void onEvent(EventId id, Object[] params) {

            // Collects the indexed objects before deselecting any of them. deselectImage removes
            // items from selectedImages, which would shift later indexes. For example, with
            // [A,B,C] and ids {0,2}, removing A first would leave index 2 out of range.
            if (id == EventId.SET_UNPICK_PIC) {
                int[] disIds = (int[]) params[0];
                int chooseNum = Integer.parseInt(params[1].toString());
                // Only the first deselect below consumes this flag and rescans the grid.
                needsRefresh = true;

                ArrayList<ImageStore.ImageInfo> imageInfos = new ArrayList<ImageStore.ImageInfo>();
                for (int i = 0; i < chooseNum; i++) {
                    imageInfos.add(selectedImages.get(disIds[i]));
                }
                for (int i = 0; i < chooseNum; i++) {
                    deselectImage(imageInfos.get(i));
                }

                selectedImages.removeAll(imageInfos);
            }

            // Rebuilds the whole selection from params[2], keeping the entries named by allowIds
            // and handing them the upload numbers of the previously numbered entries, in order.
            if (id == EventId.ALLOW_ADD_DEL_PICK) {
                int[] allowIds = (int[]) params[0];
                int chooseNum = Integer.parseInt(params[1].toString());
                ImageStore.ImageInfo[] chooseInfos = (ImageStore.ImageInfo[]) params[2];
                ImageStore.ImageInfo chooseInfo[] = new ImageStore.ImageInfo[chooseNum];
                int[] numTemp = new int[chooseNum];
                int index = 0;
                // Gathers every positive uploadId in array order. numTemp has room for only
                // chooseNum of them, so no more than chooseNum entries may carry a positive id.
                for (int i = 0; i < chooseInfos.length; i++) {

                    if (chooseInfos[i].uploadId > 0) {
                        numTemp[index] = chooseInfos[i].uploadId;
                        index++;
                    }
                }
                // Loops on size rather than index because each deselect removes element 0. The
                // flag is set on every pass so each removal rescans the grid.
                while (selectedImages.size() > 0) {
                    needsRefresh = true;
                    deselectImage(selectedImages.get(0));
                }

                // Pairs the kept entries with the collected numbers. For example, uploadIds
                // [0,3,0,5] give numTemp [3,5], and allowIds {1,3} give entry 1 the number 3 and
                // entry 3 the number 5.
                for (int i = 0; i < chooseNum; i++) {
                    chooseInfo[i] = chooseInfos[allowIds[i]];
                    chooseInfo[i].uploadId = numTemp[i];
                    Log.i("imageInfo.chooseIndex", "-1-:" + numTemp[i]);
                }
                // Sorting by the reassigned numbers makes the reselection below run in the old
                // pick order. On a grid page, each selectImage call then stamps a fresh
                // curPicIndex value over uploadId.
                sortImagesByIndex(chooseInfo);
                for (int i = 0; i < chooseNum; i++) {
                    Log.i("imageInfo.chooseIndex", "-3-:" + chooseInfo[i].uploadId);
                    needsRefresh = true;
                    selectImage(chooseInfo[i]);
                }
            }
        }
    };
    boolean quitWithoutDialog = false;

    //初始化界面
    public MPhotoPickerPage(Context context) {
        super(context);
        // loadPids does all view construction and runs after super so the page already has its
        // context.
        loadPids(context);
    }

    public MPhotoPickerPage(Context context, String[] folderPaths) {
        super(context);
        this.folderPaths = folderPaths;
        loadPids(context);
    }

    public MPhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * 构造
     * @param context
     * @param attrs
     */
    public MPhotoPickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context );
    }

    /**
     * Builds the whole view tree. Child order matters for drawing: later children draw on top, and
     * pageContainer is inserted at index 0 so the grid lies beneath every bar and overlay.
     */
    private void loadPids(Context context ) {
        // Restarts pick numbering for each new page, because the counter is static.
        curPicIndex = 0;
        // Sets the folder list to a one-element array holding the main folder.
        this.folderPaths = new String[1];
        this.folderPaths[0] = Configure.getMainFolder();

        inflater = LayoutInflater.from(context);
        setBackgroundColor(Color.WHITE);
            topBarView = (RelativeLayout) inflater.inflate(R.layout.photo_top_bar, null);
            titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.custom_titlebar_height));
            addView(topBarView, titleBarParams);

        // Adds the dimmed folder overlay right after the top bar. Everything added later,
        // including the bottom strip, draws above it.
        initFolderPopup();

            backButton = (ImageView) topBarView.findViewById(R.id.pic_back);
            backButton.setOnClickListener(mainClickListener);
            backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());

            albumTextView = (TextView) topBarView.findViewById(R.id.photobooktxt);
            finishButton = (ContinueView) topBarView.findViewById(R.id.cancel_txt);
            finishButton.setImage(R.drawable.publish_continue_btn);
            finishButton.setText("完成");
            finishButton.setTextStyle(Color.WHITE, 15);
            finishButton.setOnClickListener(mainClickListener);
        CommunityLayout.skinPackageManager.applyDrawable( finishButton.getImageView(), R.drawable.publish_continue_btn);
            finishButton.setOnTouchListener(Utils.createPressAlphaTouchListener());

            titleText = (TextView) topBarView.findViewById(R.id.title);
            titleText.setVisibility(GONE);

            downPushButton = (ImageView) topBarView.findViewById(R.id.down_push_btn);
            downPushButton.setVisibility(GONE);
            titleLayout = (LinearLayout) topBarView.findViewById(R.id.title_layout);

            countBadge = (ContinueView) topBarView.findViewById(R.id.my_layout);
            countBadge.setImage(R.drawable.check_num_bgk);
            countBadge.setTextStyle(Color.WHITE, 14);
            selectedCountText = countBadge.getTextView();
            selectedCountText.setText("0");
            countBadge.setVisibility(INVISIBLE);

            // The finish button starts disabled and faded. setIsAble turns it on once at least one
            // thumbnail exists.
            finishButton.setEnabled(false);
            finishButton.setAlpha(0.6f);

        RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This bar is invisible but still takes up its height. pageContainer and folderPopupLayout
        // are laid out below it, which keeps the grid clear of the title bar.
        topBarLayout = new RelativeLayout(context);
        topBarLayout.setId(R.id.mphotopickerpage_topbar_id);
        topBarLayout.setVisibility(INVISIBLE);
        addView(topBarLayout, params20);

        RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.custom_titlebar_height));
        View topbarBackgroundView = new View(context);
        topbarBackgroundView.setBackgroundResource(R.drawable.photo_picker_page_topbar);
        topBarLayout.addView(topbarBackgroundView, params19);

        RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params18.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout topbarButtonsLayout = new LinearLayout(context);
        topBarLayout.addView(topbarButtonsLayout, params18);

        LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myPhotoButton = new ImageButton(context);
        myPhotoButton.setScaleType(ImageView.ScaleType.FIT_END);
        myPhotoButton.setButtonImage(
                R.drawable.photo_picker_page_default_folder_normal,
                R.drawable.photo_picker_page_default_folder_hover);
        topbarButtonsLayout.addView(myPhotoButton, params17);
        myPhotoButton.setOnClickListener(mainClickListener);

        LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        folderListButton = new ImageButton(context);
        folderListButton.setScaleType(ImageView.ScaleType.FIT_START);
        folderListButton.setButtonImage(
                R.drawable.photo_picker_page_all_folder_normal,
                R.drawable.photo_picker_page_all_folder_hover);
        topbarButtonsLayout.addView(folderListButton, params16);
        folderListButton.setOnClickListener(mainClickListener);

        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params15.addRule(RelativeLayout.BELOW, topBarLayout.getId());
        folderPopupLayout = new RelativeLayout(context);
        addView(folderPopupLayout, params15);
        folderPopupLayout.setOnClickListener(mainClickListener);
        folderPopupLayout.setVisibility(GONE);

        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout popupMenuLayout = new LinearLayout(context);
        popupMenuLayout.setOrientation(LinearLayout.VERTICAL);
        folderPopupLayout.addView(popupMenuLayout, params14);
        popupMenuLayout.setId(R.id.mphotopickerpage_popumen_id);

        // Stretches the background view to the menu's four edges. It is inserted at index 0 so the
        // menu items draw over it.
        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params13.addRule(RelativeLayout.ALIGN_LEFT, popupMenuLayout.getId());
        params13.addRule(RelativeLayout.ALIGN_RIGHT, popupMenuLayout.getId());
        params13.addRule(RelativeLayout.ALIGN_TOP, popupMenuLayout.getId());
        params13.addRule(RelativeLayout.ALIGN_BOTTOM, popupMenuLayout.getId());
        View menuBackroundView = new View(context);
        menuBackroundView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
        folderPopupLayout.addView(menuBackroundView, 0, params13);

        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer = new RelativeLayout(context);
        addView(bottomContainer, params12);
        bottomContainer.setId(R.id.mphotopickerpage_mBottomContainer_id);

        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectedImageList = new ImageList(context);
        bottomContainer.addView(selectedImageList, params11);
        // selectMode still holds its initial MODE_SINGLE here, so the list starts hidden and is
        // only shown or kept hidden later by setMode.
        if (this.selectMode == MODE_SINGLE) {
            selectedImageList.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params10.addRule(RelativeLayout.BELOW, topBarLayout.getId());
        params10.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
        pageContainer = new RelativeLayout(context);
        // Index 0 puts the grid under the top and bottom bars. Its rules keep it between
        // topBarLayout and bottomContainer.
        addView(pageContainer, 0, params10);


        //底部文件夹栏
        selectedStripLayout = new LinearLayout(context);
        selectedStripLayout.setBackgroundColor(0xD5FFFFFF);

        // The strip is 100dp tall, which matches the overlay's bottom margin in initFolderPopup.
        // This keeps the strip above the dimmed area and tappable while the folder list is open.
        RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
        params21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectedStripLayout.setOrientation(LinearLayout.HORIZONTAL);
        selectedStripLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(selectedStripLayout, params21);

        folderCoverView = new ImageView(context);
        LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(Utils.scaleDp(68), Utils.scaleDp(68));
        params22.leftMargin = Utils.scaleDp(24);
        folderCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        selectedStripLayout.addView(folderCoverView, params22);

        LinearLayout folderNameLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params23 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params23.weight = 1;
        params23.leftMargin = Utils.scaleDp(24);
        selectedStripLayout.addView(folderNameLayout, params23);

        folderNameText = new TextView(context);
        folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        folderNameText.setTextColor(Color.BLACK);
        folderNameText.setText(allFolderName);
        LinearLayout.LayoutParams params24 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        folderNameLayout.addView(folderNameText, params24);


        folderArrowView = new ImageView(context);
        LinearLayout.LayoutParams params25 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params25.rightMargin = Utils.scaleDp(20);
        folderArrowView.setImageResource(R.drawable.photo_up_icon);
        Utils.applyThemeFilter(context, folderArrowView);
        selectedStripLayout.addView(folderArrowView, params25);
        // Clears ImageStore's memory cache before this page begins loading thumbnails.
        ImageStore.clearMemoryCache();


        // Registered here and removed in onClose. Events arriving between those two points modify
        // this page's selection.
        Event.addListener(eventListener);

        applyTheme();
    }

    /**
     * Applies theme tinting to the back button. When a community colour E exists, it recolours the
     * top bar. When Community.appType is 5, it also switches the page, strip and folder name to
     * dark colours.
     */
    private void applyTheme() {
        Utils.applyThemeFilter(getContext(), backButton);
        if (Utils.hasCommunityColorE()) {
            topBarView.setBackgroundColor(Utils.getCommunityColorE());
            if (Community.appType == 5) {
                setBackgroundColor(0xFF232323);
                selectedStripLayout.setBackgroundColor(0xFF333333);
                folderNameText.setTextColor(Utils.getCommunityColorF());
            }
            Utils.applyColorFilterF(getContext(), backButton);
        }
    }

    /**
     * In-place bubble sort by ascending uploadId. It swaps only on strictly greater values, so
     * entries with equal ids keep their order. For example, ids [3,1,2] become [1,2,3] after two
     * passes.
     */
    private void sortImagesByIndex(ImageStore.ImageInfo[] infos) {
        for (int i = 0; i < infos.length; i++) {
            for (int j = 0; j < infos.length - i - 1; j++) {
                if (infos[j].uploadId > infos[j + 1].uploadId) {
                    ImageStore.ImageInfo vaule = infos[j];
                    infos[j] = infos[j + 1];
                    infos[j + 1] = vaule;
                }
            }
        }
    }

    public void setOnChooseListener(OnChooseImageListener listener) {
        this.chooseImageListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Stores the exit callback and preselects images by path. Each path is matched against the
     * static infos array, so setMode or openMyPhoto must have filled infos before any non-empty
     * list is passed.
     */
    public void setDoBackListener(ArrayList<String> preSelectImgs, boolean backCancelable, DoBackListener doBackListener) {

        this.backCancelable = backCancelable;
        this.doBackListener = doBackListener;
        preselectedPaths = preSelectImgs;

        if ( preselectedPaths != null && preselectedPaths.size() > 0) {
            // Numbers preselected items from 1 in the order of the given paths. On a grid page,
            // selectImage then overwrites each number with the next curPicIndex value.
            int uploadId = 1;
            for (String path : preselectedPaths) {
                for (int j = 0; j < infos.length; j++) {
                    if (infos[j].path.equals(path)) {
                        infos[j].selected = true;
                        infos[j].uploadId = uploadId;
                        // The item is added to selectedImages here, so the contains check in
                        // selectImage does not add it again; selectImage still adds its thumbnail.
                        selectedImages.add(infos[j]);
                        needsRefresh = true;
                        // When backing out is not cancelable, preselected items are marked
                        // invisible.
                        if (!this.backCancelable) {
                            infos[j].visible = false;
                        }
                        selectImage(infos[j]);
                        uploadId++;
                    }
                }
            }
        }

    }

    public void setBackIcon(boolean iconback) {
        if(iconback){
            backButton.setImageResource(R.drawable.pick_photo_back_btn);
        }else{
            backButton.setImageResource(R.drawable.framework_back_normal);

        }
    }

    /**
     * Writes the shared static limit, where -1 means unlimited. It also refreshes the ImageList
     * caption, which is null-checked because the list is built in the constructor.
     */
    public void setChooseMaxNumber(int maxNumber) {

        mChooseMaxNumber = maxNumber;
        if (this.selectedImageList != null) {
            selectedImageList.setMaxCount(maxNumber);
        }
    }

    public void setRatioRestrict(boolean ratio) {
        this.ratioRestricted = ratio;
    }

    public void setChooseMinNumber(int chooseMinNumber) {
        this.chooseMinNumber = chooseMinNumber;
    }

    public void setFolders(String[] folderPaths) {
        this.folderPaths = folderPaths;
    }

    public void setMode(int mode) {
        setMode(mode, false);
    }

    public void setMode(int mode, boolean bSetBtnEnsure) {
        setMode(mode, bSetBtnEnsure, false);
    }

    /**
     * Chooses the selection mode and rebuilds the grid. allowLoadVideo is set first because
     * openMyPhoto filters videos by it, and openMyPhoto must run before the imagePage calls below
     * because it creates imagePage.
     */
    public void setMode(int mode , boolean bSetBtnEnsure , boolean allowVideo) {
        allowLoadVideo = allowVideo;
        selectMode = mode;
        openMyPhoto();
        if (bSetBtnEnsure)
            finishButton.getTextView().setText("继续");
        // Single mode hides the finish button, since one tap in the grid delivers the result
        // directly through preChooseListener.
        if (selectMode == MODE_SINGLE )
        {
            imagePage.setmode(true);
            finishButton.setVisibility(GONE);
        }
        else
            imagePage.setmode(false);

        if (selectMode == MODE_SINGLE)
        {
            bottomContainer.setVisibility(View.GONE);
            if (selectedImageList != null)
                selectedImageList.setVisibility(View.GONE);
        } else if (selectMode == MODE_MULTI || selectMode == MODE_PUZZLES || selectMode == MODE_REPEAT)
        {
            bottomContainer.setVisibility(View.VISIBLE);
            if (selectedImageList != null)
                selectedImageList.setVisibility(View.GONE);

        }
        // MODE_REPEAT and MODE_MULTI share the plain confirm label. Puzzle mode gets its own
        // label, and single mode keeps the default.
        switch (selectMode) {
            case MODE_REPEAT:
            case MODE_MULTI:
                selectedImageList.setConfirmText(getContext().getString(R.string.ensure));
                break;
            case MODE_PUZZLES:
                selectedImageList.setConfirmText("开始拼图");
                break;
            default:
                break;
        }
    }

    public void setOkBtnText(String txt) {
        selectedImageList.setConfirmText(txt);
    }

    public void setPreViewVisibility(int visibility){
        selectedImageList.setPreviewVisibility(visibility);
    }

    public void setQuitWithoutDialog(boolean quitWithoutDialog) {
        this.quitWithoutDialog = quitWithoutDialog;
    }

    public void setImageLimit(boolean isLimit) {
        this.IsLimitSize = isLimit;
    }

    public ImageStore.ImageInfo[] getSelImgs() {

        // Returns null rather than an empty array when nothing is picked. The array keeps
        // selection order.
        return selectedImages.size() > 0 ? selectedImages.toArray(new ImageStore.ImageInfo[selectedImages.size()]) : null;
    }

    /**
     * Appends outside picks and their thumbnails without touching the grid marks. In MODE_REPEAT,
     * selected is left false, so preChooseListener can add the same image again. A null array is
     * ignored.
     */
    public void setSelImgs(ImageStore.ImageInfo[] infos) {
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                ImageStore.ImageInfo info = infos[i];
                if (this.selectMode != MODE_REPEAT)
                    info.selected = true;
                else
                    info.selected = false;
                this.selectedImages.add(info);
                this.selectedImageList.addThumb(info);
            }

        }
    }

    /**
     * Shows one folder's grid. A null folders array asks ImageStore for every folder, which is how
     * the all-images and video entries are served, and annoymousImgs marks the video entry.
     */
    public void openImageList(String folderName) {
        String[] folders = null;
        int annoymousImgs = 0;

        if (folderName == allFolderName) {
            annoymousImgs = 0;
        } else if (folderName == videoFolderName) {
            annoymousImgs = 1;
        } else {
            folders = new String[] { folderName };
        }

        // Replaces the current page with a new grid. It leaves the static infos array as
        // openMyPhoto built it.
        IPage page = switchPage(pageTypeAll);
        if (page != null) {
            MImagePage imagePage = (MImagePage) page;
            ArrayList<ImageStore.ImageInfo> imagesList = new ArrayList<ImageStore.ImageInfo>();
            ArrayList<ImageStore.ImageInfo> annImages = ImageStore.getMultiFolderImages(getContext(), folders, false);
            int cnt = annImages.size();
            for (int i = 0; i < cnt; i++) {
                ImageStore.ImageInfo temp = annImages.get(i);
                if (temp.selected) {
                    // The grid is flagged as having a selection if any loaded entry is already
                    // selected, and this check runs before the filter below drops any entries.
                    imagePage.hasSelection = true;
                }

                // Cloud entries are always skipped. When video is allowed, the video entry keeps
                // only videos and other folders keep both kinds. When video is not allowed, only
                // non-video entries are kept.
                if (allowLoadVideo){
                    if ( annoymousImgs != 0 ) {
                        if (!temp.isCloud && temp.isVideo)
                            imagesList.add(temp);
                    } else {
                        if (!temp.isCloud)
                            imagesList.add(temp);
                    }
                }else {
                    if ( !temp.isCloud && !temp.isVideo)
                        imagesList.add(temp);
                }
            }
            if (selectMode == MODE_SINGLE )
            {
                imagePage.setmode(true);
            }else
                imagePage.setmode(false);
            imagePage.loadImages(imagesList, false, sortType);
            imagePage.setOnImageSelectListener(imageSelectListener);
            imagePage.setOnPreChooseImageListener(preChooseListener);

            imagePage.setOnFinishListener(finishListener);
        }

    }


    /**
     * Changing the sort order rebuilds the default grid with the new sortType.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        openMyPhoto();
    }

    /**
     * Rebuilds the default grid from every folder, refills the static infos array, and resets the
     * bar, folder list and strip. A new MImagePage is created on each call, so grid state lives
     * only in the ImageInfo objects.
     */
    public void openMyPhoto()
    {
        //对按钮的选中状态做修改，和图片列表的切换
        folderListButton.setButtonImage(
                R.drawable.photo_picker_page_all_folder_normal,
                R.drawable.photo_picker_page_all_folder_hover);
        myPhotoButton.setButtonImage(
                R.drawable.photo_picker_page_default_folder_choose_normal,
                R.drawable.photo_picker_page_default_folder_choose_hover);


        // switchPage closes the old page first and returns null only for an unknown type, so page
        // is non-null here.
        IPage page = switchPage(pageTypeImages);

        if (page != null) {
            ArrayList<ImageStore.ImageInfo> imagesList = new ArrayList<ImageStore.ImageInfo>();
            ArrayList<ImageStore.ImageInfo> annImages = ImageStore.getMultiFolderImages(getContext(), (String[]) null, false);
            if(annImages != null) {
                int cnt = annImages.size();
                for (int i = 0; i < cnt; i++) {
                    ImageStore.ImageInfo temp = annImages.get(i);
                    if (allowLoadVideo){
                        if ( !temp.isCloud )
                            imagesList.add(temp);
                    }
                    else{
                        if ( !temp.isCloud && !temp.isVideo )
                            imagesList.add(temp);
                    }

                }
            }

            imagePage = (MImagePage) page;
            infos = new ImageStore.ImageInfo[imagesList.size()];
            for (int i = 0; i < imagesList.size(); i++) {
                infos[i] = imagesList.get(i);
                // Writes each item's position in the filtered list into uploadState.
                infos[i].uploadState = i;
            }
            //加载图片封面
            if (imagesList != null && imagesList.size() > 0)
                setupFloderCover(imagesList.get(0));
            imagePage.loadImages(imagesList, false, sortType);
            imagePage.setOnImageSelectListener(imageSelectListener);
            imagePage.setOnPreChooseImageListener(preChooseListener);

            imagePage.setOnFinishListener(finishListener);
        }
        backButton.setVisibility(VISIBLE);
        albumTextView.setVisibility(INVISIBLE);
        finishButton.setVisibility(VISIBLE);
        selectedImageList.setVisibility(View.GONE);
        // Reloads the folder groups on every rebuild so their counts follow the current media. It
        // then hides the overlay and makes the strip toggle the folder list.
        initFolderList();
        folderOverlay.setVisibility(GONE);
        selectedStripLayout.setOnClickListener(topBarClickListener);

    }

    /**
     * Sets the 68dp cover for the bottom strip. Still images are decoded on the calling thread
     * with sampling, while video frames are extracted on a worker thread and the resulting bitmap
     * is posted back to the UI thread.
     */
    private void setupFloderCover(final ImageStore.ImageInfo img){

        if (!img.isVideo){
            Bitmap bitmap = Utils.decodeSampledBitmap(img.path,  Utils.scaleDp(68));
            folderCoverView.setImageBitmap(bitmap);
        }
        else {
            //这个好耗时，只能放到线程中
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full-size frame once
                    // the square thumbnail is cut from it.
                    final Bitmap thumb = ThumbnailUtils.extractThumbnail(
                            Utils.getVideoFrame(img.path),
                                    Utils.scaleDp(68),
                                    Utils.scaleDp(68),
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            folderCoverView.setImageBitmap(thumb);
                        }
                    });
                }
            }).start();
        }

    }
    /**
     * Toggles the folder list from the bottom strip. The overlay is made visible before the
     * slide-up starts, while hiding leaves it visible until the slide-down animation ends.
     */
    private View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!folderListShown){
                folderOverlay.setVisibility(VISIBLE);
                showFolderPopup();
                folderListShown = true;
            }else {
                hideFolderPopup();
                folderListShown = false;
            }
        }
    };

    /**
     * The overlay fills the page except for the 100dp strip at the bottom and dims it with a
     * translucent black. A tap on the dimmed area closes the list. It starts visible and is hidden
     * by openMyPhoto.
     */
    private void initFolderPopup(){
        folderOverlay = new RelativeLayout(getContext());
        folderOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFolderPopup();
                folderListShown = false;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = Utils.scaleDp(100);
        folderOverlay.setBackgroundColor(0x89000000);
        addView(folderOverlay, params);
        folderListView = new FolderListView(getContext());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        folderOverlay.addView(folderListView, params2);
    }

    /**
     * Reloads the groups and wires item taps. A tap on the list's own background also closes it.
     */
    private void initFolderList() {
        folderListView.reload();
        folderListView.setOnItemClickListener(folderItemClickListener);
        folderListView.setBackgroundColor(0x00000000);
        folderListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFolderPopup();
                folderListShown = false;
            }
        });

    }

    /**
     * Opens a folder's grid when a different group is tapped. A tap on the current folder only
     * closes the list. Names are compared with equals here, and the new name, strip label and
     * cover are updated together.
     */
    private GroupItemView.OnItemClickListener folderItemClickListener = new GroupItemView.OnItemClickListener() {

        @Override
        public void onItemClick(GroupItemView.GroupInfo gi) {

            if (gi != null && !currentFolderName.equals(gi.name)) {
                currentFolderName = gi.name;
                openImageList(gi.name);
                folderNameText.setText(gi.name);
                if (gi.images != null && gi.images.size() > 0) {
                    setupFloderCover(gi.images.get(0));
                }
                backButton.setVisibility(VISIBLE);
                selectedImageList.setVisibility(View.VISIBLE);
            }

            folderListShown = false;
            hideFolderPopup();
        }
    };

    /**
     * Puts the folder list in the main page area in place of a grid. The back button is hidden
     * because this view has no page to go back to.
     */
    public void openFolderList() {
        myPhotoButton.setButtonImage(
                R.drawable.photo_picker_page_default_folder_normal,
                R.drawable.photo_picker_page_default_folder_hover);
        folderListButton.setButtonImage(
                R.drawable.photo_picker_page_all_folder_choose_normal,
                R.drawable.photo_picker_page_all_folder_choose_hover);

        FolderListView folderListView = (FolderListView) switchPage(pageTypeFolder);
        folderListView.reload();

        backButton.setVisibility(INVISIBLE);
        albumTextView.setVisibility(INVISIBLE);
        finishButton.setVisibility(VISIBLE);
        selectedImageList.setVisibility(View.GONE);
        folderListView.setOnItemClickListener(folderItemClickListener);
        selectedImageList.setVisibility(View.GONE);
    }

    /**
     * Folder list used both inside the overlay and as a full page. Its lifecycle methods do
     * nothing, and onBack returns false so the back press is left to the caller.
     */
    private class FolderListView extends GroupItemView implements IPage {
        public FolderListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FolderListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FolderListView(Context context) {
            super(context);
        }

        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onInitialize() {

        }

        @Override
        public boolean onActivityResult_2(int requestCode, int resultCode,
                                          Intent data) {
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

        @Override
        public void onPageResult(int requestCode, String[] ids,
                                 HashMap<String, Object> params) {

        }

        @Override
        public Object callMethod(String methodName, Object... _params) {
            return null;
        }

        /**
         * Builds the folder groups. Index 0 is all images, index 1 is all videos, and each folder
         * follows shifted by two. For example, three folders give loop indexes 0 to 4, which is
         * five groups. A null folder list returns an empty list with no fixed entries.
         */
        @Override
        public ArrayList<GroupInfo> loadGroups() {
            ArrayList<GroupInfo> inflist = new ArrayList<GroupInfo>();

            ArrayList<ImageStore.FolderInfo> infos = ImageStore.getFolders(getContext());

            if (infos != null) {
                int size = infos.size();

                //前两项为“所有图片”和“视频”
                for (int i = 0; i <= size + 1; i++) {
                    GroupInfo gi = new GroupInfo();
                    if (i == 0) {
                        ArrayList<ImageStore.ImageInfo> images;
                        images = ImageStore.getFolderImages(getContext(), (String) null, false);
                        gi.images = images;
                        gi.name = allFolderName;
                    } else if (i == 1) {
                        ArrayList<ImageStore.ImageInfo> images;
                        ArrayList<ImageStore.ImageInfo> videoInfoList = new ArrayList<ImageStore.ImageInfo>();
                        images = ImageStore.getFolderImages(getContext(), (String) null, false);
                        for (int j = 0; j < images.size(); j++) {
                            if (images.get(j).isVideo){
                                videoInfoList.add(images.get(j));
                            }
                        }
                        gi.images = videoInfoList;
                        gi.name = videoFolderName;
                    }else {
                        gi.images = infos.get(i - 2).images;
                        gi.name = infos.get(i - 2).name;
                    }
                    inflist.add(gi);
                }
            }
            return inflist;
        }
    }

    /**
     * Replaces whatever page is shown. It closes the previous page before creating the new one and
     * records the type in the history. An unknown type leaves currentPage null and returns null.
     */
    private IPage switchPage(int pageType) {

        RelativeLayout layout = null;
        currentPageType = pageType;

        pageContainer.removeAllViews();
        if (this.currentPage != null) {
            this.currentPage.onClose();
            this.currentPage = null;
        }
        addToPageHistory(pageType);

        if (pageType == pageTypeFolder) {
            layout = new FolderListView(getContext());
        } else if (pageType == pageTypeImages) {
            layout = new MImagePage(getContext());
        } else if (pageType == pageTypeAll) {
            layout = new MImagePage(getContext());
        }

        if (layout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            pageContainer.addView(layout, params);
            currentPage = (IPage) layout;
        }

        return currentPage;
    }

    /**
     * Unmarks an item, drops it from the list and its thumbnail, and updates the grid. On a grid
     * page the argument must not be null, because the steps after the first guard read
     * imageInfo.selected.
     */
    private void deselectImage(ImageStore.ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageInfo.selected = false;
        }

        if (selectedImages.contains(imageInfo)) {
            selectedImages.remove(imageInfo);
        }

        if (selectedImageList != null) {
            selectedImageList.removeThumb(imageInfo);
        }
        if (currentPageType == pageTypeImages || currentPageType == pageTypeAll) {
            MImagePage imagePage = (MImagePage) currentPage;
            // With selected already set false above, a pending refresh goes to scanAllImage so the
            // grid can recompute its marks.
            if (needsRefresh){
                needsRefresh = false;
                if (imageInfo.selected) {
                    curPicIndex++;
                }else {
                    Log.i("curPicIndex", "img.chooseIndex:" + imageInfo.uploadId);
                    imagePage.scanAllImage(imageInfo);
                }

            }

            // Clears the grid's selection flag once the last pick is gone.
            if (selectedImages == null || selectedImages.size() <= 0) {
                imagePage.hasSelection = false;
            }
            imagePage.setSelected(imageInfo, imageInfo.selected);
        }
    }

    /**
     * Marks an item, updates the grid, and adds the item to the list and the thumbnail strip. When
     * a refresh is pending on a grid page, it stamps the next counter value; for example,
     * curPicIndex 2 gives uploadId 3.
     */
    private void selectImage(ImageStore.ImageInfo imageInfo) {
        if (imageInfo != null ) {
            imageInfo.selected = true;
        }

        if (currentPageType == pageTypeImages || currentPageType == pageTypeAll) {
            MImagePage imagePage = (MImagePage) currentPage;
            if (needsRefresh){
                needsRefresh = false;
                if (imageInfo.selected) {
                        curPicIndex++;
                        Log.i("curPicIndex", "img.chooseIndex:" + imageInfo.uploadId);
                        imageInfo.uploadId = curPicIndex;
                    imagePage.hasSelection = true;
                }else {
                    imagePage.scanAllImage(imageInfo);
                }
            }
            imagePage.setSelected(imageInfo, imageInfo.selected);
        }
        // The contains check keeps each object in selectedImages only once.
        if (!selectedImages.contains(imageInfo)) {
            selectedImages.add(imageInfo);
        }

        if (selectedImageList != null) {
            selectedImageList.addThumb(imageInfo);
        }
    }


    /**
     * Bottom panel holding selected thumbnails, a count caption, preview and confirm controls, and
     * an inflated bottom bar. It starts hidden and is shown by folder selection.
     */
    private class ImageList extends RelativeLayout {
        private HorizontalScrollView thumbScrollView;
        private LinearLayout thumbContainer;
        private ImageView previewButton;
        private Button confirmButton;
        private TextView countText;
        private int maxChooseCount = 0;
        private ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();
        private View.OnClickListener clickListener;
        TextView finishPickText;
        TextView previewText;

        public ImageList(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initLayout(context);
        }

        public ImageList(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout(context);
        }

        public ImageList(Context context) {
            super(context);
            initLayout(context);
        }

        {
            // This instance initializer runs before each constructor body, so clickListener
            // already exists when initLayout attaches it to the buttons.
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a browser over the current picks. Changes made there are fed back
                    // through syncSelectedImages, and its send button applies the same minimum
                    // check before delivering. Nothing happens when nothing is picked.
                    if (v == previewButton) {
                        if (selectedImages == null || selectedImages.size() <= 0) {
                            return;
                        }

                        final ImageBrowser imageBrowser = new ImageBrowser(getContext());
                        imageBrowser.setBtnBarVisible(true);

                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in);
                        imageBrowser.startAnimation(anim);
                        CommunityLayout.instance.showPopup(imageBrowser);
                        // getSelImgs returns the picks in selection order, and the browser opens
                        // at the first one.
                        imageBrowser.setImages(getSelImgs() , 0);
                        imageBrowser.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() {

                            @Override
                            public void onChooseChange(ImageStore.ImageInfo[] infos) {
                                syncSelectedImages(infos);
                            }
                        });
                        imageBrowser.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {

                            @Override
                            public void onSendClick() {
                                CommunityLayout.instance.hidePopup(imageBrowser);

                                String[] paths = new String[selectedImages.size()];
                                for (int i = 0; i < paths.length; i++) {
                                    paths[i] = selectedImages.get(i).path;
                                }

                                if (paths.length < chooseMinNumber) {
                                    Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                                } else {
                                    notifyChooseResult(paths);
                                }
                            }
                        });

                    } else if (v == confirmButton) {
                        String[] paths = new String[selectedImages.size()];
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = selectedImages.get(i).path;
                        }
                        if (paths.length < chooseMinNumber) {
                            Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        notifyChooseResult(paths);
                    } else if (v == finishPickText)
                    {
                        String[] paths = new String[selectedImages.size()];
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = selectedImages.get(i).path;
                        }
                        if (paths.length < chooseMinNumber) {
                            Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        notifyChooseResult(paths);
                    } else if (v == previewText)
                    {

                        // Opens the title-less browser with a finish callback registered through
                        // callMethod. With the default minimum of 1, an empty selection shows the
                        // nothing-selected toast instead of opening.
                        final MImageBrowserNoTitle imageBrowser = new MImageBrowserNoTitle(getContext());
                        imageBrowser.callMethod("dofinish", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommunityLayout.instance.hidePopup(imageBrowser);

                                String[] paths = new String[selectedImages.size()];
                                for (int i = 0; i < paths.length; i++) {
                                    paths[i] = selectedImages.get(i).path;
                                }
                                if (paths.length < chooseMinNumber) {
                                    Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                                } else {
                                    notifyChooseResult(paths);
                                }
                            }
                        });
                        imageBrowser.setDownloadDir(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
                        String[] files = new String[selectedImages.size()];
                        for (int i = 0; i < files.length; i++) {
                            files[i] = selectedImages.get(i).path;
                        }
                        if (files.length < chooseMinNumber) {
                            Toast.makeText(getContext(), "当前未选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            imageBrowser.setImages(files, 0);
                            CommunityLayout.instance.showPopupWithAnimId(imageBrowser, 1);
                        }
                    }
                }
            };
        }

        /**
         * Builds the panel. The whole panel, the scroll strip, the top bar and the inflated bottom
         * bar all start hidden. It also assigns the outer page's bottomBar field.
         */
        private void initLayout(Context context) {
            setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            bottomBar = (RelativeLayout) inflater.inflate(R.layout.pick_photo_bottom_bar, null);
            RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(98));
            bottomBar.setVisibility(View.GONE);
            addView(bottomBar, bottomBarParams);

            RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(90));

            RelativeLayout topBar = new RelativeLayout(context);
            addView(topBar, params16);
            topBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
            topBar.setId(R.id.mphotopickerpage_topBar_id);
            topBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(BELOW, topBar.getId());
            thumbScrollView = new HorizontalScrollView(context);
            thumbScrollView.setHorizontalScrollBarEnabled(false);
            addView(thumbScrollView, params);
            thumbScrollView.setId(R.id.mphotopickerpage_mScrollContainer_id);
            thumbScrollView.setBackgroundColor(0xFFF2F2F2);
            thumbScrollView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(200));
            thumbContainer = new LinearLayout(context);
            thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
            thumbScrollView.addView(thumbContainer, params2);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(55));
            params1.addRule(CENTER_VERTICAL);
            params1.leftMargin = Utils.scaleWidthPx(15);
            previewButton = new ImageView(context);
            previewButton.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.photo_picker_page_preview_normal, R.drawable.photo_picker_page_preview_hover));
            previewButton.setId(R.id.mphotopickerpage_mBtnPreView_id);
            previewButton.setVisibility(GONE);
            previewButton.setOnClickListener(clickListener);
            topBar.addView(previewButton, params1);

            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params4.addRule(CENTER_VERTICAL);
            params4.addRule(RIGHT_OF, previewButton.getId());
            params4.leftMargin = Utils.scaleWidthPx(15);
            TextView tx1 = new TextView(context);
            tx1.setText("当前选中  ");
            tx1.setTextColor(0xff666666);
            tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            topBar.addView(tx1, params4);
            tx1.setId(R.id.mphotopickerpage_tx1_id);

            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params5.addRule(CENTER_VERTICAL);
            params5.addRule(RIGHT_OF, tx1.getId());
            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params7.addRule(CENTER_VERTICAL);
            params7.addRule(RIGHT_OF, 2);
            countText = new TextView(context);
            // The caption uses the limit as it stands at construction. setMaxCount rewrites it
            // later.
            countText.setText(" 张  ( 最多" + mChooseMaxNumber + "张 )");
            countText.setTextColor(0xff666666);
            countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            topBar.addView(countText, params7);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(ALIGN_PARENT_RIGHT);
            params3.addRule(CENTER_VERTICAL);
            params3.rightMargin = Utils.scaleWidthPx(20);
            confirmButton = new Button(context);
            confirmButton.setBackgroundDrawable(   Utils.createStateDrawable3(context, R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover)  );
            confirmButton.setText(getContext().getString(R.string.ensure));
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            confirmButton.setTextColor(Color.WHITE);
            topBar.addView(confirmButton, params3);
            confirmButton.setOnClickListener(clickListener);

            finishPickText = (TextView) bottomBar.findViewById(R.id.finish_pick);
            finishPickText.setOnClickListener(clickListener);
            previewText = (TextView) bottomBar.findViewById(R.id.preview);
            previewText.setOnClickListener(clickListener);

        }

        /**
         * A count of -1 drops the maximum from the caption. Any other value is shown as the limit.
         */
        public void setMaxCount(int count) {
            maxChooseCount = count;
            if (maxChooseCount != -1){
                countText.setText(" 张  ( 最多" + maxChooseCount + "张 )");
            }else {
                countText.setText(" 张");
            }
        }

        public void setConfirmText(String text) {
            confirmButton.setText(text);
        }

        public void setPreviewVisibility(int visibility){
            previewButton.setVisibility(visibility);
        }

        /**
         * Appends a thumbnail for the item and refreshes the badge and finish button from the
         * thumbnail count. A null item is ignored.
         */
        public void addThumb(ImageStore.ImageInfo info) {
            if (info == null) {
                return;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.scaleWidthPx(8);
            params.rightMargin = Utils.scaleWidthPx(8);
            params.gravity = Gravity.CENTER_VERTICAL;
            ThumbItem item = new ThumbItem(getContext());
            thumbContainer.addView(item, params);
            thumbItems.add(item);
            item.setImage(info);

            // The scroll is posted so it runs after layout has measured the new width. For
            // example, a 900px strip in a 600px view scrolls to 300, which shows the newest
            // thumbnail.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (thumbContainer.getWidth() >= thumbScrollView.getWidth()) {
                        thumbScrollView.smoothScrollTo(thumbContainer.getWidth() - thumbScrollView.getWidth(), 0);
                    }
                }
            });
            selectedCountText.setText(""+thumbItems.size());

            setIsAble(thumbItems.size());
        }

        /**
         * Removes the first thumbnail holding this same object, compared by identity. The break
         * stops the loop straight after the list shrinks, so the index never runs past the end.
         * The counts are refreshed even when nothing matched.
         */
        public void removeThumb(ImageStore.ImageInfo info) {
            int cnt = thumbItems.size();
            for (int i = 0; i < cnt; i++) {
                ThumbItem item = thumbItems.get(i);
                if (item.getImageInfo() == info) {
                    thumbContainer.removeView(item);
                    thumbItems.remove(item);

                    break;
                }
            }
            selectedCountText.setText(""+thumbItems.size());
            setIsAble(thumbItems.size());
        }

        public void clearThumbs() {
            thumbContainer.removeAllViews();
            thumbItems.clear();
            selectedCountText.setText(""+thumbItems.size());

            setIsAble(thumbItems.size());
        }

        /**
         * One thumbnail cell. A 180px square holds a 172px framed square with 4px padding at its
         * bottom right, which holds a centred 160px image, and a delete button sits at the
         * top-right corner.
         */
        class ThumbItem extends FrameLayout {
            public ImageView thumbView;
            public ImageButton deleteButton;
            public ImageStore.ImageInfo imageInfo;

            public ThumbItem(Context context) {
                super(context);
                LayoutParams params = new FrameLayout.LayoutParams(Utils.scaleWidthPx(180), Utils.scaleWidthPx(180));
                params.gravity = Gravity.CENTER;

                RelativeLayout relativeLayout = new RelativeLayout(context);
                addView(relativeLayout ,params);

                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(172), Utils.scaleWidthPx(172));
                FrameLayout buju2 = new FrameLayout(getContext());
                buju2.setBackgroundResource(R.drawable.photo_pick_sel_bg);
                params3.addRule(ALIGN_PARENT_BOTTOM);
                params3.addRule(ALIGN_PARENT_RIGHT);
                buju2.setPadding(Utils.scaleWidthPx(4),Utils.scaleWidthPx(4),Utils.scaleWidthPx(4),Utils.scaleWidthPx(4));
                relativeLayout.addView(buju2, params3);

                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Utils.scaleWidthPx(160), Utils.scaleWidthPx(160));
                thumbView = new ImageView(context);
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params2.gravity = Gravity.CENTER;
                buju2.addView(thumbView, params2);

                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params4.addRule(ALIGN_PARENT_RIGHT);
                params4.addRule(ALIGN_PARENT_TOP);


                deleteButton = new ImageButton(context);
                deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                deleteButton.setBackgroundResource(R.drawable.thumbitem_choose_close);
                relativeLayout.addView(deleteButton, params4);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselection is posted, so removing this cell waits until the current
                        // click has finished dispatching.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deselectImage(imageInfo);
                            }
                        });

                    }
                });
            }

            /**
             * Loads the thumbnail synchronously on the calling thread. A null item clears the
             * image.
             */
            public void setImage(ImageStore.ImageInfo imageInfo) {
                this.imageInfo = imageInfo;
                if (this.imageInfo != null) {
                    final Bitmap bitmap = ImageStore.loadThumbnail(getContext(), this.imageInfo);
                    thumbView.setImageBitmap(bitmap);
                } else {
                    this.thumbView.setImageBitmap(null);
                }
            }

            public ImageStore.ImageInfo getImageInfo() {
                return imageInfo;
            }
        }

    }


    /**
     * Forwarded to the video cut page when a video is chosen.
     */
    PageDataInfo.ActivityInfo activityInfo;

    public void setActivityInfo(PageDataInfo.ActivityInfo info) {
        activityInfo = info;
    }

    /**
     * Runs before the grid changes a mark, and returning true stops the grid's own handling. A
     * null array lets the tap proceed.
     */
    private MImagePage.OnPreChooseImageListener preChooseListener = new MImagePage.OnPreChooseImageListener() {

        @Override
        public boolean onPreChoose(ImageStore.ImageInfo[] infos) {
            boolean cancel = false;
            if (infos == null) {
                return cancel;
            }

            // Repeat mode handles the tap itself and always returns true. It refuses the tap once
            // the limit is reached, adds new images directly, and asks for confirmation before
            // adding an image that is already in the list.
            if (selectMode == MODE_REPEAT)
            {
                if (infos.length > 0)
                {

                    final ImageStore.ImageInfo info = infos[0];
                    // Reaching the limit blocks any further pick; for example, a maximum of 3 with
                    // 3 picked shows the tip. A limit of -1 never blocks.
                    boolean contains = selectedImages.size() >= mChooseMaxNumber;
                    if((contains&&(mChooseMaxNumber!=-1))){
                        DialogUtils.showTips(getContext() , "当前已选择了" + selectedCountText.getText() +"张图片" , 0  , 0 );
                    }else {
                        contains = selectedImages.contains(info);
                        if (!contains) {
                            selectedImages.add(info);
                            if (selectedImageList != null) {
                                selectedImageList.addThumb(info);
                            }
                        }else {
                            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.setTitle("确实添加");
                            alertDialog.setMessage("这张图刚才已经选过了，是否继续添加？");
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    selectedImages.add(info);
                                    if (selectedImageList != null) {
                                        selectedImageList.addThumb(info);
                                    }
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                            alertDialog.show();
                        }
                    }
                }
                return true;
            }


            // For images not yet selected, only the bounds are decoded. An image whose short side
            // to long side ratio is below minRatio is refused when restricted. Bounds that fail to
            // decode lead to a file check, and a missing file is refused.
            if (selectMode == MODE_PUZZLES ||  selectMode == MODE_SINGLE || selectMode == MODE_MULTI ) {
                for (int i = 0; i < infos.length; i++) {
                    ImageStore.ImageInfo info = infos[i];
                    if (!info.selected && info.path != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(info.path, options);
                        if(options.outWidth > 0 && options.outHeight > 0) {
                            float ratio = (float) options.outWidth / options.outHeight;
                            // Using the short side over the long side makes portrait and landscape
                            // images compare alike; for example, 4000x1000 gives 0.25.
                            if (ratio > 1) {
                                ratio = 1 / ratio;
                            }
                            if (ratio < minRatio && ratioRestricted) {
                                Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                return true;
                            }
                        }else{
                            if(!( new File(info.path)).exists() ){
                                Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                return true;
                            }
                        }


                    }
                }
            }


            // Single mode delivers the first tapped path at once and stops the grid from marking
            // it.
            if (selectMode == MODE_SINGLE) {
                String[] paths = new String[1];
                paths[0] = infos[0].path;
                notifyChooseResult(paths);
                cancel = true;
            } else {
                // Counts what the selection size would be after the tap, treating an
                // already-listed selected item as a removal. For example, with a limit of 9 and 9
                // picked, tapping a picked item gives 8 and is allowed, while tapping a new one
                // gives 9 and is blocked.
                int newSize = selectedImages.size();
                for (int i = 0; i < infos.length; i++) {
                    ImageStore.ImageInfo info = infos[i];
                    boolean added = selectedImages.contains(info);
                    if (added && info.selected)//有选择但又是取消选择的图片，同样也是减了
                    {
                        newSize -= 1;
                    }
                }

                if ((selectMode == MODE_MULTI ||  selectMode == MODE_PUZZLES) &&(newSize >= mChooseMaxNumber)
                        && (mChooseMaxNumber!=-1)) {
                    DialogUtils.showTips(getContext() , "当前已选择了" + selectedCountText.getText() +"张图片" , 0  , 0 );


                    cancel = true;
                }
            }
            return cancel;
        }
    };

    /**
     * With nothing picked, the given item is treated as a video. It is added, the cut page opens
     * and this picker closes. With picks present, the paths are delivered subject to the minimum
     * count.
     */
    private MImagePage.OnFinishListener finishListener = new MImagePage.OnFinishListener() {
        @Override
        public void onFinish(ImageStore.ImageInfo info) {
            if (info != null && selectedImages != null && selectedImages.size() <= 0) {
                selectedImages.add(info);
                openVideoCutPage(info);
                CommunityLayout.instance.hidePopup(MPhotoPickerPage.this);
            }else if (selectedImages != null && selectedImages.size() > 0) {
                String[] paths = new String[selectedImages.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = selectedImages.get(i).path;
                }
                if (paths.length < chooseMinNumber) {
                    Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    notifyChooseResult(paths);
                }
            }
        }
    } ;

    private MImagePage.OnImageSelectListener imageSelectListener = new MImagePage.OnImageSelectListener() {

        @Override
        public void onImageSelected(ImageStore.ImageInfo[] infos) {
            if (infos == null || infos.length <= 0) {
                return;
            }

            syncSelectedImages(infos);
        }
    };

    /**
     * Brings selectedImages and the thumbnails in line with the marks on the given items. Newly
     * marked items are added, and unmarked items that are still listed are removed. Single mode is
     * ignored because it delivers on the first tap.
     */
    private void syncSelectedImages(ImageStore.ImageInfo[] infos) {
        if (infos == null || infos.length <= 0 || selectMode == MODE_SINGLE) {
            return;
        }

        for (int i = 0; i < infos.length; i++) {
            ImageStore.ImageInfo info = infos[i];
            if (!this.selectedImages.contains(info)) {
                if (info.selected) {
                    this.selectedImages.add(info);
                    if (selectedImageList != null) {
                        selectedImageList.addThumb(info);
                    }
                }
            } else if (!info.selected) {
                this.selectedImages.remove(info);
                if (selectedImageList != null) {
                    selectedImageList.removeThumb(info);
                }
                // deselectImage also updates the grid's mark and its selection flag after the list
                // and thumbnail have been updated above.
                deselectImage(info);
            }
        }
    }

    /**
     * Hands paths to the choose listener at most once until onResume clears the flag. Without a
     * listener nothing is sent, and the flag stays unset.
     */
    private void notifyChooseResult(String[] paths) {
        if (chooseImageListener == null) {
            return;
        }

        if (!resultDelivered) {
            resultDelivered = true;
            chooseImageListener.onImagesChosen(paths);
        }
    }

    /**
     * Moves the type to the end, so each type appears once; for example, [1,2] plus 1 gives [2,1].
     */
    private void addToPageHistory(int pageType) {
        for (int i = 0; i < pageHistory.size(); i++) {
            Integer datum = pageHistory.get(i);
            if (datum == pageType) {
                pageHistory.remove(i);
                break;
            }
        }

        pageHistory.add(pageType);
    }

    /**
     * Returns the type shown before the current one and drops the current one. For example, [2,1]
     * returns 2 and leaves [2]. With fewer than two entries it returns -1 and changes nothing.
     */
    private int popPageHistory() {
        int pageType = -1;
        if (pageHistory.size() > 1) {
            pageType = pageHistory.get(pageHistory.size() - 2);
            pageHistory.remove(pageHistory.size() - 1);
        }
        return pageType;
    }

    String topic;

    public void setTopic(String topic) {
        this.topic = topic;
    }
    /**
     * The back callback runs before the cut page is created. The page is built through PageLoader,
     * given the video path, and passed the topic only when it is non-empty and the activity only
     * when one is set.
     */
    private void openVideoCutPage(ImageStore.ImageInfo imageinfo) {
        if (doBackListener != null ) {
            doBackListener.onBackAction(backCancelable);
        }

        CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
        cutVideoPage.setOpenType(CutVideoPage.BYPHOTOPICKER);
        cutVideoPage.setVideoUrl(imageinfo.path);
        if(!TextUtils.isEmpty(topic)){
            cutVideoPage.setTopic(topic);
        }
        if ( activityInfo != null )
            cutVideoPage.setActivityInfo(activityInfo);
        CommunityLayout.instance.showPopup(cutVideoPage);
    }

    private View.OnClickListener mainClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick(MPhotoPickerPage.this);
                }
                CommunityLayout.instance.hidePopup(MPhotoPickerPage.this);
            }
            else if (v == folderListButton)
                openFolderList();
            else if (v == myPhotoButton )
                openMyPhoto();
            else if (v == finishButton)
            {
                // Two tracking events are recorded before the picks are checked.
                TongJi.trackEventById(R.integer.关心_发布_选图页_继续按钮);
                CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_点击图片继续);
                // Drops picks whose files no longer exist before building the result. For example,
                // 3 picks with one file deleted leave 2 paths, which are then checked against
                // chooseMinNumber.
                ArrayList<ImageStore.ImageInfo> imageInfoList = new ArrayList<ImageStore.ImageInfo>();
                for (ImageStore.ImageInfo imageInfo : selectedImages) {
                    if(!FileUtils.fileExists(imageInfo.path)){
                        imageInfoList.add(imageInfo);
                    }
                }
                if(imageInfoList.size() > 0 ) {
                    selectedImages.removeAll(imageInfoList);
                    for (ImageStore.ImageInfo missingInfo : imageInfoList) {
                        deselectImage(missingInfo);
                    }
                }
                String[] paths = new String[selectedImages.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = selectedImages.get(i).path;
                }
                if (paths.length < chooseMinNumber) {
                    Toast.makeText(getContext(), "至少选择" + chooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    notifyChooseResult(paths);
                }
            }else if(v == backButton)
            {
                // Back first closes an open folder list. Otherwise it records the exit event only
                // when cancelable, notifies doBackListener, and closes the picker.
                if ( folderListShown )
                {
                    folderListShown = false;
                    hideFolderPopup();
                }
                else
                {
                    if (backCancelable) {
                        TongJi.trackEventById(R.integer.关心_发布_选图页_退出选图X按钮);
                    }
                    if (doBackListener != null) {
                        doBackListener.onBackAction(backCancelable);
                    }
                    CommunityLayout.instance.hidePopup(MPhotoPickerPage.this);
                }

            }
        }
    };

    /**
     * Receives the picked paths in selection order.
     */
    public interface OnChooseImageListener {
        public void onImagesChosen(String[] paths);
    }

    public interface OnCancelListener {
        public void onCancelClick(View v);
    }

    /**
     * Told whether the exit is cancelable each time the picker is left through back or the video
     * cut path.
     */
    public interface DoBackListener {
        public void onBackAction(boolean backCancelable);
    }

    public interface AlbumEventListener {

        public void onAlbumPathsChanged(String[] paths);

        public void onAlbumPathsPicked(String[] paths);

        public void onAlbumPicked(String path);

        public void onAlbumClosed();
    }

    private void setPopupVisible(boolean b){
        if (b){
            folderPopupLayout.setVisibility(VISIBLE);
        }
        else
            folderPopupLayout.setVisibility(GONE);
    }

    /**
     * 设置完成按钮是否可用
     * @param size
     */
    private void setIsAble(int size) {
        // Driven by the thumbnail count, it shows the badge and enables the finish button at one
        // or more, and fades and disables it at zero.
        if(size > 0) {
            countBadge.setVisibility(VISIBLE);
            finishButton.setEnabled(true);
            finishButton.setAlpha(1.0f);
        }
        else  {
            countBadge.setVisibility(View.INVISIBLE);
            finishButton.setEnabled(false);
            finishButton.setAlpha(0.6f);
        }
    }
    /**
     * Slides the list down over 400ms without keeping the end position. The overlay is hidden in
     * onAnimationEnd so the list stays visible while moving. The arrow turns from 180 to 360
     * degrees and keeps that angle.
     */
    private void hideFolderPopup() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, Utils.scaleWidthPx(1100));
        anim.setDuration(400);
        anim.setFillAfter(false);
        folderListView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderOverlay.setVisibility(GONE);
                if (pendingReopenMyPhoto) {
                    pendingReopenMyPhoto = false;
                    openMyPhoto();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        folderArrowView.startAnimation(animation);
    }

    /**
     * Slides the list up from below into place. The arrow turns from 0 to 180 degrees and stays
     * there, which is the angle the hide animation starts from.
     */
    private void showFolderPopup() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.scaleWidthPx(900), 0);
        anim.setDuration(400);
        anim.setFillAfter(false);
        folderListView.startAnimation(anim);
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        folderArrowView.startAnimation(animation);
    }
    /**
     * Starts as the all-images name, so tapping that entry first only closes the list.
     */
    String currentFolderName = allFolderName;

    /**
     * Always consumes back. An open folder list is closed first; otherwise the exit callback runs
     * and the picker is hidden.
     */
    @Override
    public boolean onBack() {
        if(folderListShown){
            folderListShown = false;
            hideFolderPopup();
        }else {

            if (doBackListener != null) {
                doBackListener.onBackAction(backCancelable);
            }
            CommunityLayout.instance.hidePopup(this);
        }
        return true;
    }
    
    @Override
    public void onStop()
    {
        if ( currentPage != null )
        {
            currentPage.onStop();
        }
    }
    
    @Override
    public void onPause()
    {
        if ( currentPage != null )
        {
            currentPage.onPause();
        }
    }
    

    @Override
    public void onStart()
    {
        super.onStart();
        if ( currentPage != null )
        {
            currentPage.onStart();
        }
    }

    @Override
    public void onResume()
    {
        // Clearing the flag on resume lets a result be delivered again after the caller returns to
        // this page.
        if (resultDelivered) {
            resultDelivered = false;
        }
        if ( currentPage != null )
        {
            currentPage.onResume();
        }
    }
    
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        if ( currentPage != null )
        {
            return currentPage.onActivityResult_2( requestCode, resultCode, data );
        }
        return false;
    }
    
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    @Override
    public void onClose()
    {
        // Frees the cover bitmap and caches, unregisters the event listener, and stops the folder
        // list. It also restores the shared static settings and drops pending handler work, so
        // these values apply to whichever picker is opened next.
        super.onClose();
        if(currentPage != null){
            currentPage.onClose();
        }
        folderCoverView.setImageBitmap(null);
        ImageStore.clearCache(true);

        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        folderListView.cancel();
        // Nulling infos means setDoBackListener needs a fresh openMyPhoto before it can preselect
        // again.
        infos = null;
        IsLimitSize = false;
        mChooseMaxNumber = 1;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        selectedImages.clear();

        allowLoadVideo = false;
    }

    @Override
    public void onRestore()
    {
        if ( currentPage != null )
            currentPage.onRestore();
    }
}
