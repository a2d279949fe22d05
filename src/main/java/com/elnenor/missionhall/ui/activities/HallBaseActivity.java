package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnenor.missionhall.R;

/**
 * Base of the mission hall's screens: set-up hooks, slide transitions, starting a screen with a bundle, and the
 * hall's blurred picture as a background.
 */
public class HallBaseActivity extends AppCompatActivity {

    /** The hall's blurred screenshot, kept while the hall is open so later screens can show it. */
    private static Bitmap hallGaussBg;

    /** Runs the screen's set-up hooks in order: views, listeners, stored data, tool bar. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
        setupToolBar();
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    public void setupToolBar() {
    }

    static void setHallGaussBg(Bitmap bitmap) {
        hallGaussBg = bitmap;
    }

    /**
     * Sets the hall's blurred picture as this window's background. False when the hall holds none,
     * so the caller falls back to its cached file.
     */
    public boolean getGaussBgFromMissionHallExcute() {
        Bitmap bitmap = hallGaussBg;
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), bitmap));
        return true;
    }

    /** Starts the screen with the bundle under "data", the key the hall's screens read. */
    public void goToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtra("data", bundle);
        }
        startActivity(intent);
    }

    public void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
