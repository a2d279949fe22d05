/*
 * Bottom panel of the picker that holds the chosen photos and videos, shown either as a horizontal
 * thumbnail strip under a title bar or as an album bar with a count and an upload button. setModel
 * picks the layout, setMaxText stores the limits and writes the title, and the add, remove and set
 * methods change one shared list and then refresh the button through updateViews. Thumbnail delete
 * taps come back through ThumbRecyclerViewAdapter into removeCameraAt, which then tells an outside
 * OnDeleteListener. The next button's alpha doubles as its enabled flag: updateViews writes it and
 * the click handler reads it for some models.
 */
package cn.garmevio.photopicker.imagelist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.OnDeleteListener;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;
import java.util.List;

public class ImageList extends RelativeLayout {

    private Context context;

    /**
     * The same ArrayList object is handed to thumbAdapter in initView, so it is only ever cleared
     * and refilled, never reassigned; a new list object would leave the strip showing the old
     * items.
     */
    private ArrayList<CameraInfo> cameraInfos = new ArrayList<>();

    private EffectiveImageButton nextButton;
    private RelativeLayout nextContainer;
    private TextView nextText;
    private TextView countText;

    private RelativeLayout albumSelectedBar;
    private TextView albumSelectedText;
    private RecyclerView thumbRecyclerView;

    private ThumbRecyclerViewAdapter thumbAdapter;

    private LinearLayout thumbContainer;
    private RelativeLayout topBar;

    private TextView titleText;

    private TextView uploadText;

    private EffectiveImageButton uploadButton;
    private RelativeLayout uploadContainer;

    private OnNextBtnClickListener nextBtnClickListener;

    private OnDeleteListener deleteListener;

    /**
     * Routes a thumbnail delete tap into removeCameraAt, which updates this panel before telling
     * deleteListener.
     */
    private ThumbRecyclerViewAdapter.OnDeleteListener thumbDeleteListener = new ThumbRecyclerViewAdapter.OnDeleteListener() {
        @Override
        public void onDelete(int position) {
            removeCameraAt(position);
        }
    };

    /**
     * All three start at -1. Until setMaxText runs maxCount equals minCount, so updateViews treats
     * any count as enough and sets the button to full alpha.
     */
    private int model = -1;
    private int maxCount = -1;
    private int minCount = -1;

    /**
     * Shared by nextContainer and uploadButton; clicks from any other view do nothing.
     */
    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == nextContainer || v == uploadButton){
                switch (model){
                    case 16729857:
                    case 16730373:
                    case 16730374:
                    case 16730375:
                        // Alpha 1 is set only by updateViews once the count is met, so a dimmed
                        // button swallows the tap without a message.
                        if(nextContainer.getAlpha() != 1f){
                            return;
                        }
                        int imgNum = 0;
                        int videoNum = 0;
                        for(int i = 0; i < cameraInfos.size(); i ++){
                            CameraInfo cameraInfo = cameraInfos.get(i);
                            if(cameraInfo instanceof ImageInfo){
                                imgNum += 1;
                            }else if(cameraInfo instanceof VideoInfo){
                                videoNum += 1;
                            }
                        }
                        // Every six images weigh as one unit and each video as one. Example: 7
                        // images and 2 videos give ceil(7/6) = 2, plus 2 = 4; with minCount 5 the
                        // toast shows and the click stops here.
                        float imgNum2 = (float) imgNum / 6f;
                        double greaterImgNum = Math.ceil(imgNum2);
                        double finalNum = greaterImgNum + videoNum;
                        if (finalNum < minCount) {
                            // With no videos one message resource ends the text, otherwise
                            // another; both return before the listener is called.
                            if (videoNum == 0){
                                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.photopickerpage_at_least) + minCount + ChangeLanguageHelper.getString(R.string.photopickerpage_only_videos));
                            }else{
                                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.photopickerpage_at_least) + minCount + ChangeLanguageHelper.getString(R.string.photopickerpage_one_time));
                            }
                            return;}
                        break;
                    case 16730371:
                    case 16730372:
                        // For these two models the plain item count is compared, images and videos
                        // alike, with no alpha check first.
                        if(cameraInfos.size() < minCount){
                            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.photopickerpage_at_least) + minCount + ChangeLanguageHelper.getString(R.string.photopickerpage_one_time));
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Models without a case, 16730370 among them, reach this point with no count
                // check.
                if(nextBtnClickListener != null){
                    nextBtnClickListener.onNextBtnClick(model, cameraInfos);
                }
                // Tracking runs after the listener, and also when no listener is set.
                TongJi.godpolicy.trackClickById(R.string.选图_选图页_主页面_下一步, context);
            }
        }
    };

    public ImageList(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    /**
     * Call this before setMaxText, because setMaxText and updateViews both branch on model.
     */
    public void setModel(int model){
        this.model = model;
        setRecyclerViewVisible();
    }

    public void setNextBtnClickListener(OnNextBtnClickListener listener){
        this.nextBtnClickListener = listener;
    }

    public void setDeleteClickListener(OnDeleteListener listener){
        this.deleteListener = listener;
    }

    /**
     * Shows either the thumbnail strip with its top bar or the album bar; an unlisted model leaves
     * visibility as initView set it, with all three hidden.
     */
    public void setRecyclerViewVisible(){
        switch (model){
            case 16729857:
                showThumbs();
                applyLayoutMode(false);
                break;
            case 16730370:
                showAlbumBar();
                break;
            case 16730371:
                showThumbs();
                applyLayoutMode(true);
                break;
            case 16730372:
                showThumbs();
                applyLayoutMode(true);
                break;
            case 16730373:
            case 16730375:
                showThumbs();
                applyLayoutMode(true);
                break;
            case 16730374:
                showThumbs();
                applyLayoutMode(false);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the limits used by updateViews and the click handler and builds the title from string
     * resources plus the numbers. It does not touch the button, so its alpha only changes on the
     * next list change.
     */
    public void setMaxText(int maxCount, int minCount){
        this.maxCount = maxCount;
        this.minCount = minCount;
        switch (model){
            case 16729857:
                // Example: min 3 and max 3 put "3" between the two resources; min 1 and max 9 put
                // "1-9" there instead.
                if(this.minCount == this.maxCount){
                    titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_choose) + this.maxCount + ChangeLanguageHelper.getString(R.string.photopickerpage_video_image));
                } else {
                    titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_choose) + this.minCount + "-" + this.maxCount + ChangeLanguageHelper.getString(R.string.photopickerpage_video_image));
                }
                break;
            case 16730371:
                if(this.maxCount == this.minCount){
                    // A maxCount above 1 picks a plural resource, otherwise the singular one; the
                    // fixed and ranged branches use different plural resources.
                    titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_choose) + this.maxCount + ((this.maxCount > 1) ? ChangeLanguageHelper.getString(R.string.photopickerpage_photo_plural) : ChangeLanguageHelper.getString(R.string.photopickerpage_photo_singular)));
                } else {
                    titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_up_to) + this.maxCount + ((this.maxCount > 1) ? ChangeLanguageHelper.getString(R.string.photopickerpage_photos) : ChangeLanguageHelper.getString(R.string.photopickerpage_photo_singular)));
                }
                break;
            case 16730373:
                titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_change_images));
                break;
            case 16730374:
                titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_can_change) + this.maxCount + ChangeLanguageHelper.getString(R.string.photopickerpage_only_videos));
                break;
            case 16730375:
                titleText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_add_images));
                break;
            default:
                break;
        }
    }

    /**
     * A null list is ignored and the current selection stays.
     */
    public void setCameraInfos(List<CameraInfo> cameraInfos){
        if(cameraInfos != null){
            this.cameraInfos.clear();
            this.cameraInfos.addAll(cameraInfos);
            refresh();
        }
    }

    /**
     * Appends without checking maxCount; the limit only appears in the title text and the button
     * state.
     */
    public void addCameraInfo(CameraInfo cameraInfo){
        this.cameraInfos.add(cameraInfo);
        refresh();
    }

    /**
     * Reached from the thumbnail delete path and from outside callers. deleteListener is told the
     * position even when the list was empty and nothing was removed, and only updateViews runs, so
     * the strip does not scroll after a delete.
     */
    public void removeCameraAt(int position){
        if(this.cameraInfos.size() != 0 ){
            // A null entry at this position is left in place; only non-null entries are removed.
            if(this.cameraInfos.get(position) != null){
                this.cameraInfos.remove(position);
            }
            updateViews();
        }
        if(deleteListener != null){
            deleteListener.onDelete(position);
        }
    }

    /**
     * Removes the first equal entry; refresh runs whether or not anything matched.
     */
    public void removeCameraInfo(CameraInfo cameraInfo){
        this.cameraInfos.remove(cameraInfo);
        refresh();
    }

    /**
     * Used after additions and replacements so the newest thumbnail comes into view.
     */
    private void refresh(){
        updateViews();
        scrollToLatest();
    }

    private void updateViews(){
        thumbAdapter.notifyDataSetChanged();
        // The album bar text is a prefix resource, the count, then a noun resource: count 0 picks
        // photopickerpage_album_image, any other count photopickerpage_album_images.
        if (model == 16730370){
            albumSelectedText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_album_selected) +
                    cameraInfos.size() +
                    ChangeLanguageHelper.getString(cameraInfos.size() == 0 ? R.string.photopickerpage_album_image : R.string.photopickerpage_album_images));
        } else{
            countText.setText( "" + cameraInfos.size());
            // Fixed count: the button lights only once the list reaches maxCount, e.g. max 3 with
            // 2 items stays at 0.2.
            if(this.maxCount == this.minCount){
                if(cameraInfos.size() >= this.maxCount){
                    nextContainer.setAlpha(1);
                }else{
                    nextContainer.setAlpha(0.2f);
                }
            } else {
                // Range case: with minCount above 1 the counting rule depends on the model;
                // otherwise the plain item count is compared with minCount, so minCount 1 with an
                // empty list stays dimmed.
                if(minCount > 1){
                    //需要多选
                    int imgNum = 0;
                    int videoNum = 0;
                    for(int i = 0; i < cameraInfos.size(); i ++){
                        if(cameraInfos.get(i) instanceof ImageInfo){
                            imgNum += 1;
                        }else if(cameraInfos.get(i) instanceof VideoInfo){
                            videoNum += 1;
                        }
                    }
                    double currentMinCount = 0;
                    // Here the six-image weighting applies to these two models only; for the
                    // others videos add nothing, e.g. 4 images and 3 videos count as 4.
                    if (model == 16729857 || model == 16730374) {
                        //每6张图片算一个，加上视频数
                        float imgNum2 = (float) imgNum / 6f;
                        double greaterImgNum = Math.ceil(imgNum2);
                        currentMinCount = greaterImgNum + videoNum;
                    } else {
                        //只计图片数
                        currentMinCount = imgNum;
                    }
                    if(currentMinCount < minCount){
                        //当前张数未达到要求
                        nextContainer.setAlpha(0.2f);
                    }else{
                        //当前张数达到要求
                        nextContainer.setAlpha(1f);
                    }
                }else{
                    //不需要多选
                    if(cameraInfos.size() < minCount){
                        //当前张数未达到要求
                        nextContainer.setAlpha(0.2f);
                    }else{
                        //当前张数达到要求
                        nextContainer.setAlpha(1f);
                    }
                }
            }
        }
    }

    public void scrollToLatest(){
        // More than four thumbnails animates to the last one; four or fewer jump back to the
        // start, e.g. after setting a list of three.
        if(cameraInfos.size() > 4){
            thumbRecyclerView.smoothScrollToPosition(cameraInfos.size() - 1);
        }else{
            thumbRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * true widens the container to 160 scaled units and shows the count at its right with the text
     * left-aligned in 116 units; false narrows it to 130, hides the count and centres the text.
     * The button images are swapped to match each width.
     */
    private void applyLayoutMode(boolean trackOrChange){
        if(trackOrChange){
            // Reuses the container's existing params so the rules and margins from initView stay
            // and only the width changes.
            ViewGroup.LayoutParams param = nextContainer.getLayoutParams();
            param.width = Utils.scaleSize(160);
            nextContainer.setLayoutParams(param);

            nextButton.setButtonImage(R.drawable.pics_next, R.drawable.pics_next_hover);
            // A fresh params object replaces the text's old rules, so CENTER_IN_PARENT from the
            // other mode cannot linger.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleSize(116), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(CENTER_VERTICAL);
            nextText.setLayoutParams(params);
            countText.setVisibility(View.VISIBLE);
        }else{
            ViewGroup.LayoutParams param = nextContainer.getLayoutParams();
            param.width = Utils.scaleSize(130);
            nextContainer.setLayoutParams(param);

            nextButton.setButtonImage(R.drawable.pics_next_without_num, R.drawable.pics_next_without_num_hover);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleSize(116), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            nextText.setLayoutParams(params);
            countText.setVisibility(View.GONE);
        }
    }

    private void showThumbs(){
        albumSelectedBar.setVisibility(GONE);
        topBar.setVisibility(VISIBLE);
        thumbContainer.setVisibility(VISIBLE);
    }

    private void showAlbumBar(){
        albumSelectedBar.setVisibility(VISIBLE);
        topBar.setVisibility(GONE);
        thumbContainer.setVisibility(GONE);
    }

    private void initView(Context context){
        setBackgroundColor(0xFF746262);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(86));

        // topBar
        topBar = new RelativeLayout(context);
        addView(topBar, params);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar.setVisibility(GONE);
        // Id 2 is what thumbContainer's BELOW rule points at, so the strip sits under the top bar;
        // changing it breaks that placement.
        topBar.setId(2);
        {
            // 标题
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(CENTER_VERTICAL);
            params3.addRule(ALIGN_PARENT_LEFT);
            params3.topMargin = Utils.scaleSize(30);
            params3.leftMargin = Utils.scaleSize(18);
            titleText = new TextView(context);
            // setMaxText overwrites this for the models it lists; for any other model this text
            // stays.
            titleText.setText("最多X张能拼哦");
            titleText.setTextColor(0xFFFFFFFF);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            topBar.addView(titleText, params3);

            // 下一步按钮容器
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Utils.scaleSize(160), Utils.scaleSize(58));
            params4.addRule(ALIGN_PARENT_RIGHT);
            params4.addRule(CENTER_VERTICAL);
            params4.topMargin = Utils.scaleSize(14);
            params4.rightMargin = Utils.scaleSize(16);
            nextContainer = new RelativeLayout(context);
            nextContainer.setOnClickListener(nextClickListener);
            // Starts dimmed, which the click handler reads as disabled for its alpha-checked
            // models until updateViews runs.
            nextContainer.setAlpha(0.2f);
            topBar.addView(nextContainer, params4);

            // 下一步按钮容器-前景图标
            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params6.addRule(CENTER_VERTICAL);
            // These images match applyLayoutMode(true); setModel may swap them for the narrow
            // ones.
            nextButton = new EffectiveImageButton(context, R.drawable.pics_next, R.drawable.pics_next_hover);
            nextContainer.addView(nextButton, params6);

            // 下一步按钮容器-文字
            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(Utils.scaleSize(116), ViewGroup.LayoutParams.WRAP_CONTENT);
            params7.addRule(ALIGN_PARENT_LEFT);
            params7.addRule(CENTER_VERTICAL);
            nextText = new TextView(context);
            nextText.setText(R.string.photopickerpage_next);
            nextText.setTextColor(0xFFFFFFFF);
            nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            nextText.setGravity(Gravity.CENTER);
            nextContainer.addView(nextText, params7);

            // 下一步按钮容器-数字
            RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(Utils.scaleSize(44), ViewGroup.LayoutParams.WRAP_CONTENT);
            params8.addRule(ALIGN_PARENT_RIGHT);
            params8.addRule(CENTER_VERTICAL);
            params8.rightMargin = Utils.scaleSize(8);
            countText = new TextView(context);
            // updateViews keeps this in step with the list size for every model but 16730370.
            countText.setText("0");
            countText.setTextColor(0xFFF5808E);
            countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            countText.setGravity(Gravity.CENTER);
            nextContainer.addView(countText, params8);

            nextContainer.setOnClickListener(nextClickListener);
        }

        // 图片列表容器
        {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params2.setMargins(Utils.scaleSize(6), 0, 0, 0);
            params2.addRule(BELOW, 2);
            thumbContainer = new LinearLayout(context);
            thumbContainer.setVisibility(GONE);
            addView(thumbContainer, params2);
            {
                // RecyclerView
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleHeight(130));
                thumbRecyclerView = new RecyclerView(context);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                thumbRecyclerView.setLayoutManager(manager);
                thumbAdapter = new ThumbRecyclerViewAdapter(context);
                // Hands over the shared list; the adapter reads it directly, so each change here
                // must be followed by notifyDataSetChanged, which updateViews does.
                thumbAdapter.setCameraInfos(cameraInfos);
                thumbAdapter.setOnDeleteListener(thumbDeleteListener);
                thumbRecyclerView.setAdapter(thumbAdapter);
                thumbContainer.addView(thumbRecyclerView, params3);
            }
        }

        // 相册选择提示栏
        {
            // No position rule, so the album bar sits at the panel's top left;
            // setRecyclerViewVisible shows it only while the top bar and strip are hidden.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(94));
            albumSelectedBar = new RelativeLayout(context);
            albumSelectedBar.setVisibility(GONE);
            addView(albumSelectedBar, params2);
            {
                //提示文本
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.addRule(CENTER_VERTICAL);
                params3.addRule(ALIGN_PARENT_LEFT);
                params3.leftMargin = Utils.scaleSize(20);
                albumSelectedText = new TextView(context);
                albumSelectedText.setTextColor(0xFFFFFFFF);
                albumSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                albumSelectedText.setText(R.string.imagelist_album_selected_0_image);
                albumSelectedBar.addView(albumSelectedText, params3);

                //确定按钮
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                params4.addRule(CENTER_VERTICAL);
                params4.addRule(ALIGN_PARENT_RIGHT);
                params4.rightMargin = Utils.scaleSize(20);
                uploadContainer = new RelativeLayout(context);
                albumSelectedBar.addView(uploadContainer, params4);
                {
                    //图标
                    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(Utils.scaleSize(134), Utils.scaleSize(50));
                    params5.addRule(CENTER_IN_PARENT);
                    uploadButton = new EffectiveImageButton(context, R.drawable.imagelist_next, R.drawable.imagelist_next_hover);
                    // Only the button carries the shared listener, not uploadContainer; for model
                    // 16730370 no case matches, so a tap goes straight to nextBtnClickListener.
                    uploadButton.setOnClickListener(nextClickListener);
                    uploadContainer.addView(uploadButton, params5);

                    //文字
                    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params6.addRule(CENTER_IN_PARENT);
                    uploadText = new TextView(context);
                    uploadText.setText(R.string.photopickerpage_upload);
                    uploadText.setTextColor(0xFFFFFFFF);
                    uploadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    uploadText.setGravity(Gravity.CENTER);
                    uploadContainer.addView(uploadText, params6);
                }

            }
        }
    }
}
