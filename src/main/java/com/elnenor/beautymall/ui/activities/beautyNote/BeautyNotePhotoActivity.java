/*
 * Shows a swipeable full-screen gallery of note images and animates a shared element back to the
 * screen that opened it. The image URLs and the starting index come from the launching intent. A
 * page listener keeps currentPosition in step with the pager, and the saved state carries it
 * across recreation. On exit, the result intent holds both the start index and the current index.
 * The enter callback, active only once the exiting flag is set, remaps the shared element to the
 * photo now shown when the user has swiped away from the start.
 */
package com.elnenor.beautymall.ui.activities.beautyNote;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.goods.GoodsNotePhotoAdapter;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.views.PhotoViewPager;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeautyNotePhotoActivity extends BeautyMallBaseActivity {

    private PhotoViewPager photoPager;
    private PageIndicatorView pageIndicator;

    /**
     * Replaced by the intent's "imgs" list in readIntentExtras.
     */
    private List<String> imageUrls = new ArrayList<>();
    private int startPosition;
    private int currentPosition;
    private GoodsNotePhotoAdapter adapter;
    /**
     * Set only in finishAfterTransition; until then the shared-element callback leaves the mapping
     * untouched.
     */
    private boolean exiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupSharedElementTransition();
        }
        super.onCreate(savedInstanceState);
        // A fresh start begins on the start index, while a recreated activity restores the index
        // that onSaveInstanceState saved.
        if (savedInstanceState == null) {
            currentPosition = startPosition;
        } else {
            currentPosition = savedInstanceState.getInt("extra_current_position");
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementTransition() {
        // Holds back the enter animation until startPostponedEnterTransition runs; the callback
        // registered next decides the shared-element mapping.
        postponeEnterTransition();
        setEnterSharedElementCallback(sharedElementCallback);
    }

    @Override
    protected void initView() {
        setActivityContentView(R.layout.activity_beauty_note_photo);
        photoPager = (PhotoViewPager) findViewById(R.id.vp_photos_banner);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pager_indicator_photo_banner);
        readIntentExtras();
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imgs");
        startPosition = intent.getIntExtra("picPosition",0);
    }

    @Override
    protected void initData() {
        adapter = new GoodsNotePhotoAdapter(imageUrls,this);
        photoPager.setAdapter(adapter);
        // The pager and the indicator both move to the start index, so picPosition 2 opens on the
        // third image with the third dot selected.
        photoPager.setCurrentItem(startPosition);
        pageIndicator.setViewPager(photoPager);
        pageIndicator.setSelected(startPosition);
    }

    @Override
    protected void initListener() {
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });

        adapter.setListener(new GoodsNotePhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoAction(int position, View v, Drawable placeholder) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // The pager is named after the image being shown, not the one first tapped,
                    // before the exit transition starts.
                    photoPager.setTransitionName(imageUrls.get(currentPosition));
                }
                BeautyNotePhotoActivity.this.supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both overloads write the key that onCreate reads back, so either save path restores the
        // page.
        outState.putInt("extra_current_position", currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("extra_current_position", currentPosition);
    }

    @Override
    public void finishAfterTransition() {
        // Must be set before super.finishAfterTransition starts the exit transition, so the
        // callback knows it is mapping an exit.
        exiting = true;
        Intent data = new Intent();
        // The caller reads these two extras in onActivityReenter to decide whether to remap its
        // own shared view.
        data.putExtra("extra_start_position", startPosition);
        data.putExtra("extra_current_position", currentPosition);
        setResult(RESULT_OK, data);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            photoPager.setTransitionName(imageUrls.get(currentPosition));
        }
        supportFinishAfterTransition();
    }

    SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if(exiting){
                ImageView photoView = adapter.getPhotoView(BeautyNotePhotoActivity.this.currentPosition);
                Rect localRect = new Rect();
                // localRect is seeded with the window's hit rect, then getLocalVisibleRect
                // overwrites it with the photo's visible part and returns false when none of it
                // shows.
                getWindow().getDecorView().getHitRect(localRect);
                if(photoView != null) {
                    // Remaps only for a visible photo on a page other than the start. For example,
                    // opened at 1 and swiped to 3 with the photo on screen, the shared element
                    // becomes page 3's photo.
                    if (photoView.getLocalVisibleRect(localRect) && startPosition != currentPosition) {
                        names.clear();
                        names.add(photoView.getTransitionName());
                        sharedElements.clear();
                        sharedElements.put(photoView.getTransitionName(), photoView);
                    }
                }else {
                    names.clear();
                    sharedElements.clear();
                }
            }
        }
    };
}
