/*
 * Shows a grid of template previews with a download-state icon on each, downloads templates one at
 * a time on tap or all at once, and gates both behind an unlock state kept per artId. states maps
 * each adapter position to a code: 111 downloaded, 222 just finished, 333 downloading, 555 not
 * downloaded, with 444 handled like 555. setPreviews seeds the codes, bindTransformation resolves
 * the unlock way, taps and startDownloadAll move entries to 333 and queue tasks on
 * DownloadUnzipService, and the PoloadReceiver registered at construction turns finished ones to
 * 222 and calls onAllDownloaded once none is left incomplete. setPreviews must run before the
 * adapter is counted, and release unregisters the receiver.
 */
package cn.garmevio.specialsubject.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.specialsubject.adpter.holders.BaseViewHolder;
import cn.garmevio.specialsubject.adpter.layouts.SpecialSubjectLayout;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.assist.SspSp;
import cn.garmevio.specialsubject.entity.DetailTranformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpecialSubjectAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private List<TemplatePreview> previews;
    /**
     * Keyed by position; a null preview gets no entry, so states.get returns 0 for it and no state
     * branch matches.
     */
    private SparseIntArray states;
    private DetailTranformation transformation;
    private String artId;
    private String unlockType;
    private int unlockValue;
    private String pendingPath;
    /**
     * Set only by startDownloadAll and cleared only when the receiver finds every entry finished
     * with a listener present; while set, item taps and a second download-all are ignored.
     */
    private boolean busy = false;
    private long lastClickTime = 0;
    private SpecialSubjectAdapter.AllDownloadListenr downloadListener;
    /**
     * Registered in the field initializer, so every new adapter starts listening at construction;
     * completions whose tracking id matches no listed preview change nothing.
     */
    private PoloadReceiver receiver = PoloadReceiver.register(MainActivity.instance, new SimplePoloadListener() {
        @Override
        public void onComplete(long total, String url, String path) {
            // 从下载路径中取出模板的 tracking id
            String path2 = path.substring(0,path.lastIndexOf("/"));
            // The tracking id is the name of the folder holding the finished file: "/x/abc/t.zip"
            // gives "/x/abc", then "abc".
            String trackingId = path2.substring(path2.lastIndexOf("/")+1,path2.length());

            // Looked up before the null check and used to replace the listed preview at the
            // matching position.
            TemplatePreview thisTemp = TemplateManager.getTemplateOrRelated(trackingId);

            // After release both are null, so late completions stop here.
            if (previews == null || states == null) {
                return;
            }
            for (int i = 0; i < previews.size(); i++) {
                TemplatePreview temp = previews.get(i);
                if (temp != null && temp.getFile_tracking_id().equals(trackingId)) {
                    // Carries the listed thumbnail URL over to the fresh preview object.
                    thisTemp.setSsThumbUrl(temp.getSsThumbUrl());
                    previews.set(i, thisTemp);
                    ArrayList<Boolean> list = new ArrayList<>();
                    for (int j = 0; j < states.size(); j++) {
                        int position = states.keyAt(j);
                        // Only the finished position moves to 222 and is redrawn; the loop still
                        // walks every entry to collect completion flags.
                        if (position == i) {
                            states.delete(position);
                            states.put(position, 222);
                            notifyItemChanged(position);
                        }
                        // Read after the update above, so the finished position counts as
                        // complete.
                        int currentState = states.get(position);
                        if (currentState == 444 || currentState == 555 || currentState == 333) {
                            list.add(false);
                        } else {
                            list.add(true);
                        }
                    }
                    boolean finish = false;
                    // Finished only if every state entry is finished. A null preview gets no
                    // entry in setPreviews, so it is not counted.
                    if (list.size() == states.size()) {
                        finish = true;
                        for (boolean b : list) {
                            finish = finish && b;
                        }
                    }
                    // Example: states {0:111, 1:333, 2:555} and position 1 finishes gives {0:111,
                    // 1:222, 2:555}; position 2 is still 555, so no callback. The check runs after
                    // single-tap downloads too, since busy is not consulted here.
                    if (finish && downloadListener != null) {
                        downloadListener.onAllDownloaded();
                        busy = false;
                    }
                }
            }
        }
    });

    public SpecialSubjectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and rebuilds states from scratch; a null list becomes empty, giving a
     * count of 0 and adapter state 666.
     */
    public void setPreviews(List<TemplatePreview> previews) {
        if (previews != null) {
            this.previews = previews;
            this.states = new SparseIntArray();
            for (int i = 0; i < this.previews.size(); i++) {
                TemplatePreview preview = this.previews.get(i);
                if (preview != null) {
                    // Downloaded previews start at 111 and show no icon; all others start at 555.
                    if (preview.isDownloaded()) {
                        states.put(i, 111);
                    } else {
                        states.put(i, 555);     // 555表示未下载
                    }
                }
            }
        } else {
            this.previews = new ArrayList<>();
            this.states = new SparseIntArray();
        }
    }

    /**
     * transformation must be non-null; its unlock type, artId and unlock value are cached before
     * the unlock way is resolved.
     */
    public void bindTransformation(DetailTranformation transformation) {
        this.transformation = transformation;
        unlockType = this.transformation.getUnlockType();
        artId = this.transformation.getArtId();
        unlockValue = this.transformation.getUnlockValue();

        applyUnlockState();
    }

    /**
     * Sets SspConstant.currentUnlockWay from the value stored under artId in SspSp. A VIP purchase
     * or full template unlock forces "unlock" and stores it; otherwise a first visit (stored
     * "empty") stores the state derived from unlockType and runs once more to pick it up, relying
     * on SspSp returning the stored value. Example: unlockType "appComment" with nothing stored
     * stores "better_comment_lock", and the second pass sets currentUnlockWay to it.
     */
    private void applyUnlockState() {
        SspSp sp = new SspSp();
        if (Configure.isPurchaseVip() || Configure.isTemplateUnlocked()) {      // 购买了vip 或者 全解锁
            if (!"unlock".equals(sp.getValue(context, artId, "empty"))) {
                sp.putValue(context, artId, "unlock");
            }
            SspConstant.currentUnlockWay = "unlock";
        } else {
            String thisState = (String) sp.getValue(context, artId, "empty");
            String initState;
            // 根据解锁类型得出初始状态
            if (TextUtils.isEmpty(unlockType)) {
                initState = "unlock";
            } else {
                switch (unlockType) {
                    case "WeiChatFriends":
                        initState = "weixin_friend_lock";
                        break;
                    case "appComment":
                        initState = "better_comment_lock";
                        break;
                    case "none":
                        initState = "unlock";
                        break;
                    default:
                        initState = "unlock";
                        break;
                }
            }

            if ("empty".equals(thisState)){
                sp.putValue(context, artId, initState);
                // 更新currentState
                applyUnlockState();
            } else if ("weixin_friend_lock".equals(thisState)) {
                SspConstant.currentUnlockWay = "weixin_friend_lock";
            } else if ("better_comment_lock".equals(thisState)) {
                SspConstant.currentUnlockWay = "better_comment_lock";
            } else if ("unlock".equals(thisState)) {
                SspConstant.currentUnlockWay = "unlock";
            } else {
                SspConstant.currentUnlockWay = "unlock";
            }
        }
    }

    // 无数据（666） 全部下载（777） 未完成（888）
    public int getAdapterState(){
        // Also taken when every preview is null, since nulls get no entry.
        if (states.size() == 0) {
            return 666;
        }
        if (allDownloaded()) {
            return 777;
        } else {
            return 888;
        }
    }

    /**
     * True when no entry is 333, 444 or 555; with no entries at all it returns true, so
     * startDownloadAll then has nothing to do.
     */
    private boolean allDownloaded(){
        ArrayList<Boolean> list = new ArrayList<>();
        for (int j = 0; j < states.size(); j++) {
            // valueAt walks stored entries rather than positions, so null previews are skipped.
            int currentState = states.valueAt(j);
            if (currentState == 444 || currentState == 555 || currentState == 333) {
                list.add(false);
            } else {
                list.add(true);
            }
        }
        boolean allFinish = false;
        // Uses the same completeness rule as the receiver: no state entry may be 333, 444 or
        // 555.
        if (list.size() == states.size()) {
            allFinish = true;
            for (boolean b : list) {
                allFinish = allFinish && b;
            }
        }
        return allFinish;
    }

    @Override
    public int getItemCount() {
        // previews is null until setPreviews runs and again after release.
        return previews.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // One item layout serves every position; viewType is not consulted.
        return new BaseViewHolder(new SpecialSubjectLayout().createItemLayout(context));
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        ImageView ivCover = holder.findImageView(R.id.iv_cover_ssp);
        ImageView ivState = holder.findImageView(R.id.iv_state_ssp);
        ImageView ivVideo = holder.findImageView(R.id.iv_video_flag);

        TemplatePreview preview = previews.get(position);
        // A recycled holder may still show an earlier image and icon, so a null preview cancels
        // the load, stops any spinner and hides both icons; onClick later ignores its tap.
        if (preview == null) {
            Glide.clear(ivCover);
            ivCover.setImageDrawable(null);
            ivState.clearAnimation();
            ivState.setVisibility(View.INVISIBLE);
            ivVideo.setVisibility(View.INVISIBLE);
            holder.itemView.setTag(position);
            return;
        }
        String styleImg = preview.getThumb_80();
        boolean vertical = preview.isVertical();
        String restype = preview.getRestype();
        int width = Utils.toRealPixel(322);
        int height = Utils.toRealPixel(322);
        // Sizes start as a 322 square through Utils.toRealPixel; vertical previews and restype
        // "锁屏" get a height of 573, and "锁屏" on a device where FullScreenJudgeAssist reports full
        // screen gets 644.
        if (vertical || (!TextUtils.isEmpty(restype) && "锁屏".equals(restype))) {
            if (!TextUtils.isEmpty(restype) && "锁屏".equals(restype)) {
                if (FullScreenJudgeAssist.isFullScreen()) {
                    height = Utils.toRealPixel(644);
                } else {
                    height = Utils.toRealPixel(573);
                }
            } else {
                height = Utils.toRealPixel(573);
            }
        }
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = width;
        params.height = height;
        String head = "";
        if (!styleImg.startsWith("http://") && !styleImg.startsWith("https://") && !styleImg.contains(FileUtils.getStorageRoot())) {
            head = "file:///android_asset/";
        }
        Glide.with(context).load(head + styleImg).centerCrop().animate(R.anim.ssp_share_layout_alpha_enter).diskCacheStrategy(DiskCacheStrategy.RESULT).into(ivCover);

        // 修改state
        updateStateIcons(position, ivState, ivVideo, preview);

        View itemView = holder.itemView;
        itemView.setTag(position);
        itemView.setOnClickListener(this);
    }

    private void updateStateIcons(int position, ImageView ivState, ImageView ivVideo, TemplatePreview preview){
        // A missing entry reads as 0, which matches no branch and leaves the icon as it was.
        int currentState = states.get(position);
        if (currentState == 111) {
            if (ivState.getVisibility() == View.VISIBLE) {
                ivState.setVisibility(View.INVISIBLE);
            }
        } else if (currentState == 222) {
            // A 222 entry shows the success icon once and is turned into 111 here, so the next
            // rebind of this position hides the icon.
            resetAnimation(ivState);
            ivState.setImageResource(R.drawable.ic_download_success);
            states.delete(position);
            states.put(position, 111);
        } else if (currentState == 444) {
            resetAnimation(ivState);
            ivState.setImageResource(R.drawable.ic_download);
        } else if (currentState == 333) {
            resetAnimation(ivState);
            ivState.setImageResource(R.drawable.ic_downloading);
            // The rotation restarts on each bind; resetAnimation clears it when the state later
            // changes.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
            ivState.startAnimation(anim);
        } else if (currentState == 555) {
            resetAnimation(ivState);
            ivState.setImageResource(R.drawable.ic_download);
        }
        // 是否有video标签
        if (preview.getTheme() == 11) {
            if (ivVideo.getVisibility() == View.INVISIBLE) {
                ivVideo.setVisibility(View.VISIBLE);
            }
        } else {
            if (ivVideo.getVisibility() == View.VISIBLE) {
                ivVideo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops an animation left from the 333 state and makes the icon visible again, since 111 hides
     * it on a recycled view.
     */
    private void resetAnimation(ImageView ivState){
        Animation animation = ivState.getAnimation();
        if (animation != null && animation.hasStarted()) {
            ivState.clearAnimation();
        }
        if (ivState.getVisibility() == View.INVISIBLE) {
            ivState.setVisibility(View.VISIBLE);
        }
    }

    public void setDownloadListener(SpecialSubjectAdapter.AllDownloadListenr listener) {
        this.downloadListener = listener;
    }

    // 全部下载
    public void startDownloadAll() {
        // The lock check comes first, so a locked user gets the unlock prompt even while busy; any
        // way other than "unlock" counts as locked here.
        if (!"unlock".equals(SspConstant.currentUnlockWay)) {
            handleLockClick();
            return;
        }
        if (busy) return;
        // Returns without setting busy when there is no listener to report to or nothing left to
        // download.
        if (downloadListener == null || allDownloaded()) {
            return;
        }
        busy = true;
        downloadListener.onDownloadStart();
        for (int i = 0; i < previews.size(); i++) {
            // Null previews read 0 and are skipped, so preview below is non-null; entries already
            // at 333 are not queued again.
            int currentState = states.get(i);
            if (currentState == 444 || currentState == 555) {
                states.delete(i);
                states.put(i, 333);   // 数据层设置downloading
                notifyItemChanged(i); // UI层更新
                // 下载操作
                TemplatePreview preview = previews.get(i);
                // The save path is the preview's style JSON path without its trailing separator.
                Task task = new Task(preview.getUrl()).setSavePath(FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath()));
                DownloadUnzipService.addTaskToQueue2(MainActivity.instance, task);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the Integer position tags set in bindViewHolder are handled.
        if (tag instanceof Integer) {
            int position = (int) tag;
            TemplatePreview preview = previews.get(position);
            if (preview == null) return;                                                    // 空判断
            if (busy) return;                                                               // download all 并非针对单条item而是整体忙碌
            // Only these two lock values block the tap; any other value falls through to the state
            // check.
            if ("better_comment_lock".equals(SspConstant.currentUnlockWay) ||
                    "weixin_friend_lock".equals(SspConstant.currentUnlockWay)) {
                // 需要解锁
                handleLockClick();
                return;
            }
            int currentState = states.get(position);
            if (currentState == 111 || currentState == 222) {
                // Downloaded previews are posted as a ClickEvent on the default EventBus for
                // whoever subscribes.
                EventBus.getDefault().post(new ClickEvent(preview));
            } else if (currentState == 444 || currentState == 333) {
                // 不处理
            } else if (currentState == 555) {
                // A single tap queues one download without setting busy, so other items stay
                // tappable meanwhile.
                states.delete(position);
                states.put(position, 333);   // 数据层设置downloading
                notifyItemChanged(position); // UI层更新
                // 下载操作
                Task task = new Task(preview.getUrl()).setSavePath(FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath()));
                DownloadUnzipService.addTaskToQueue2(MainActivity.instance, task);
            }
        }
    }

    /**
     * Passes transformation and unlockValue to MainActivity.showSpecialSubjectUnlock unless the
     * previous call was within 1000 ms.
     */
    private void handleLockClick(){
        if (!isDoubleClick()) {
            MainActivity.instance.showSpecialSubjectUnlock(transformation, unlockValue);
        }
    }

    // 只要在1000ms内再次点击，认为是双击
    private boolean isDoubleClick(){
        // Every call moves lastClickTime, so taps at 0, 800 and 1600 ms show the prompt only on
        // the first; the very first call passes because lastClickTime starts at 0.
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick = (currentTime - lastClickTime) <= 1000;
        lastClickTime = currentTime;
        return isDoubleClick;
    }

    /**
     * Posted on the default EventBus when a downloaded preview is tapped, carrying that preview.
     */
    public static class ClickEvent {
        private final TemplatePreview preview;
        ClickEvent(TemplatePreview preview){
            this.preview = preview;
        }
        public TemplatePreview getPreview() {
            return preview;
        }
    }

    public void release(){
        if (receiver != null) {
            // Unregistering stops completion callbacks; receiver is then nulled so a second
            // release skips this step.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (artId != null) {
            artId = null;
        }
        if (pendingPath != null) {
            pendingPath = null;
        }
        if (downloadListener != null) {
            downloadListener = null;
        }
        if (previews != null) {
            // Clearing also empties the list passed to setPreviews, since it is held by reference;
            // after this the adapter must not be counted or bound.
            previews.clear();
            previews = null;
        }
        if (states != null) {
            states.clear();
            states = null;
        }
        if (transformation != null) {
            transformation =  null;
        }
        if (unlockType != null) {
            unlockType = null;
        }
    }

    /**
     * onDownloadStart fires from startDownloadAll before any task is queued; onAllDownloaded fires
     * from the receiver when no entry is incomplete.
     */
    public interface AllDownloadListenr {
        void onDownloadStart();

        void onAllDownloaded();
    }
}
