/*
 * Shows up to five images from the signature history folder, newest by modification time, as a
 * horizontal row of slots, each a frame holding the image and a hidden delete button. refresh()
 * fills two parallel lists, paths and bitmaps, newest first, and refreshThumbnails() maps them
 * onto the slots in reverse order. A tap passes the chosen file's path to the SignaturePage and
 * leaves the page. A long press highlights a slot and reveals its delete button, which removes the
 * file and bitmap through removeAt. highlightView records the highlight and also makes the next
 * tap only clear it.
 */
package cn.garmevio.pageSignatureV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSignature.SignaturePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HistoryPanel extends LinearLayout {

    /**
     * Decoded thumbnails, parallel to paths: index 0 is the newest file.
     */
    ArrayList<Bitmap> bitmaps ;
    private ArrayList<String> paths;
    ImageView highlightView;
    SignaturePage page;

    /**
     * pos is a list index, newest first. Path and bitmap are removed at the same index so the two
     * lists stay aligned, then the slots are redrawn.
     */
    final void removeAt(int pos){
        String path = paths.remove(pos);
        FileUtils.deleteFile(path);
        Bitmap bmp = bitmaps.remove(pos);
        if(bmp != null && !bmp.isRecycled()){
            bmp.recycle();
        }
        refreshThumbnails();
    }

    private void refreshThumbnails(){

        int j = 0;
        // Slot i shows list entry j = 4 - i, so the newest sits in the rightmost slot. With three
        // signatures, slots 4, 3 and 2 show entries 0, 1 and 2, and slots 1 and 0 stay blank.
        for(int i = 4; i >= 0; i--, j++){
            FrameLayout bg = (FrameLayout) getChildAt(i);
            // Every slot is reset first: delete button hidden, background cleared and image
            // removed, which also wipes any highlight.
            bg.getChildAt(1).setVisibility(GONE);
            ImageView view = (ImageView) bg.getChildAt(0);
            view.setVisibility(VISIBLE);
            view.setBackgroundColor(0);
            view.setImageBitmap(null);
            if(j < bitmaps.size()){
                view.setBackgroundColor(0x66ffffff);
                view.setImageBitmap(bitmaps.get(j));
                Log.i("test", "i:"+i+" select:" + j);
            }
            view.requestLayout();
            bg.requestLayout();
        }
    }

    protected HistoryPanel(){
        super(null);
    }

    /** Where SignaturePage saves each signature, under the storage root. */
    private static final String HISTORY_DIR = "PocoJane/appdata/signature/history/";
    private boolean deleted;

    /**
     * A tap on a signature uses it and closes the page; a long press marks it and shows its delete
     * button.
     */
    public HistoryPanel(Context context, SignaturePage page) {
        super(context);
        this.page = page;
        setOrientation(HORIZONTAL);
        int size = Utils.scaleSize(200);
        for (int i = 0; i < 5; i++) {
            // slot is this frame's index among the children, counted left to right.
            final int slot = i;
            FrameLayout bg = new FrameLayout(context);
            final ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSlotClick(slot, view);
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onSlotLongClick(slot, view);
                }
            });
            bg.addView(view, new FrameLayout.LayoutParams(size, size));
            ImageView deleteButton = new ImageView(context);
            deleteButton.setImageResource(R.drawable.text_delect);
            deleteButton.setVisibility(GONE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightView = null;
                    deleted = true;
                    // Converts the slot to its list index, the same way refreshThumbnails maps
                    // them.
                    removeAt(4 - slot);
                }
            });
            bg.addView(deleteButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.scaleSize(10);
            params.rightMargin = Utils.scaleSize(10);
            addView(bg, params);
        }
        refresh();
    }

    private void onSlotClick(int slot, ImageView view) {
        int pos = 4 - slot;
        // While a signature is highlighted, a tap on any slot only clears the highlight.
        if (highlightView != null) {
            clearSelection();
        } else if (pos < paths.size()) {
            String path = paths.get(pos);
            // Hands the chosen path to the page, releases the page, then leaves through the
            // activity's back handling.
            page.notifySaved(path);
            page.release();
            MainActivity.instance.onBackPressed();
        }
    }

    private boolean onSlotLongClick(int slot, ImageView view) {
        // Empty slots return false, so the long press is not consumed.
        if (4 - slot >= paths.size()) {
            return false;
        }
        highlightView = view;
        // All slots are reset first, then only this one gets its delete button and the stronger
        // background.
        refreshThumbnails();
        ((FrameLayout) getChildAt(slot)).getChildAt(1).setVisibility(VISIBLE);
        view.setBackgroundColor(0xccffffff);
        return true;
    }

    /** True once a signature has been deleted here. */
    public boolean getIsDeleteFrist() {
        return deleted;
    }

    /** Reloads the five newest saved signatures, newest first. */
    public void refresh() {
        recycleImages();
        bitmaps = new ArrayList<>();
        paths = new ArrayList<>();
        highlightView = null;
        // listFiles gives null when the folder is missing, and then nothing is loaded.
        File[] files = new File(FileUtils.getSdcardPath() + HISTORY_DIR).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Newest modification time first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // Files that fail to decode are skipped and do not count toward the five.
            for (int i = 0; i < files.length && paths.size() < 5; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half size in each dimension: an 800 x 400 image becomes 400 x 200.
                options.inSampleSize = 2;
                Bitmap bmp = BitmapFactory.decodeFile(files[i].getPath(), options);
                if (bmp != null) {
                    paths.add(files[i].getPath());
                    bitmaps.add(bmp);
                }
            }
        }
        refreshThumbnails();
    }

    public boolean hasImages(){
        return bitmaps.size() != 0;
    }

    public void clearSelection(){
        if(highlightView != null){
            highlightView = null;
            refreshThumbnails();
        }
    }

    public void recycleImages(){
        if(bitmaps == null){
            return;
        }
        for(int i = 0; i < bitmaps.size(); i++){
            Bitmap temp = bitmaps.get(i);
            if(temp != null && !temp.isRecycled()){
                temp.recycle();
                // Entries are nulled after recycling so a later pass skips them.
                bitmaps.set(i, null);
            }
        }
    }
}
