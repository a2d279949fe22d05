/*
 * Builds a full-screen white page listing the device's local music, loaded once at construction
 * through LocalMusicUtils. A title bar holds a back button and a localized title, and the list
 * sits below it. When the loaded list is null or empty, the list view is hidden and an icon with a
 * hint text is shown instead. Tapping a track turns it into a selected local-type MusicInfo, hands
 * it to the listener set by setMusicSelectListener, then closes the page with a back press. The
 * constructor plays the enter animation and onClose plays the exit animation.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.info.LocalMusicInfo;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.adapter.LocalMusicAdapter;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicSelectListener;
import cn.garmevio.puzzleVideo.utils.LocalMusicUtils;

import java.util.List;

/**
 * @Description 本地音乐列表
 */
public class LocalMusicPage extends RelativeLayout implements IPage {
    private Context context;
    private ListView musicListView;
    private LocalMusicAdapter localMusicAdapter;
    /**
     * Filled once in initViews and given to the adapter, so a clicked list position indexes
     * straight into it.
     */
    private List<LocalMusicInfo> localMusicList;
    private EffectiveImageButton backButton;

    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Read at click time, so it may be set any time after construction; while it is null, taps
     * neither report a track nor close the page.
     */
    private MusicSelectListener musicSelectListener;

    public LocalMusicPage(Context context) {
        super(context);
        this.context = context;
        initViews();
        // Enter animation, matched by the exit animation started in onClose.
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_enter));
    }

    private void initViews() {
        setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xff6e6562);
        // The id lets the list view be placed BELOW the title bar.
        titleBar.setId(1);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(90));
        addView(titleBar, params);

        backButton = new EffectiveImageButton(context);
        backButton.setImageResource(R.drawable.timeline_back);
        // backClickListener is a field initializer, so it is already assigned here: Java runs
        // field initializers before the constructor body calls initViews.
        backButton.setOnClickListener(backClickListener);
        params = new LayoutParams(Utils.scalePixel(139), Utils.scalePixel(90));
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        titleBar.addView(backButton, params);

        TextView titleText = new TextView(context);
        titleText.setTextSize(Utils.scalePixel(11));
        titleText.setText(ChangeLanguageHelper.getString(R.string.localmusicpage_local_music));
        titleText.setTextColor(Color.WHITE);
        titleText.setGravity(Gravity.CENTER);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_HORIZONTAL);
        titleBar.addView(titleText, params);

        musicListView = new ListView(context);
        musicListView.setDividerHeight(0);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(BELOW, titleBar.getId());
        addView(musicListView, params);
        // A null or empty result takes the empty-state branch instead of building an adapter.
        localMusicList = LocalMusicUtils.getLocalMusicList(context);
        if (localMusicList != null && localMusicList.size() > 0)
        {
            localMusicAdapter = new LocalMusicAdapter(context);
            localMusicAdapter.setMusicList(localMusicList);
            musicListView.setAdapter(localMusicAdapter);
            musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps directly to localMusicList because the adapter was given
                    // the same list.
                    LocalMusicInfo info = localMusicList.get(position);
                    if (musicSelectListener != null)
                    {
                        // Copies title, duration, path and cover into a new MusicInfo marked as a
                        // selected TYPE_LOCAL entry, the type SelectMusicPage checks to play a
                        // segment and to keep one local track in its list.
                        MusicInfo selectInfo = new MusicInfo();
                        selectInfo.setType(MusicSelectHelper.TYPE_LOCAL);
                        selectInfo.setSelect(true);
                        selectInfo.setMusicName(info.getTitle());
                        selectInfo.setDuration(info.getDuration());
                        selectInfo.setMusicPath(info.getUrl());
                        selectInfo.setImgUrl(info.getCoverImgUri());
                        musicSelectListener.onMusicSelected(selectInfo);
                        // Runs after the listener has handled the choice, so the caller sees the
                        // selection before this page goes away.
                        MainActivity.instance.onBackPressed();
                    }
                }
            });
        }
        else
        {
            // Empty state: the list stays in the layout but hidden, and an icon and a hint text
            // are added in its place.
            musicListView.setVisibility(GONE);
            emptyImage = new ImageView(context);
            // Id 9 anchors the hint text BELOW the icon.
            emptyImage.setId(9);
            emptyImage.setImageResource(R.drawable.music_empty_icon);
            params = new LayoutParams(Utils.scalePixel(176), Utils.scalePixel(176));
            // A top margin of 512 scaled pixels pushes the icon down the page; the 48 bottom
            // margin spaces it from the text.
            params.setMargins(0, Utils.scalePixel(512),0,Utils.scalePixel(48));
            params.addRule(CENTER_HORIZONTAL);
            addView(emptyImage,params);

            emptyText = new TextView(context);
            emptyText.setText(R.string.videopage_local_none_music);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            emptyText.setTextColor(0xffc7c7c7);
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(BELOW,emptyImage.getId());
            addView(emptyText,params);
        }

    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the source view; in this file the listener is attached only to backButton.
            if (v == backButton)
                MainActivity.instance.onBackPressed();
        }
    };

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_exit));

    }

    @Override

    public boolean handleBack() {
        // Returns false, so this page does not consume the back press.
        return false;
    }

    /**
     * This and the remaining lifecycle and key hooks do nothing and return false.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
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
}
