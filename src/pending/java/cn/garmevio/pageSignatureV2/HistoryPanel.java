package cn.garmevio.pageSignatureV2;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.pageSignature.SignaturePage;

import java.util.ArrayList;

/**
 * Five thumbnail slots as children 0–4. Each is a FrameLayout holding an ImageView at index 0 and
 * an overlay at index 1.
 */
public class HistoryPanel extends LinearLayout {

    ArrayList<Bitmap> bitmaps ;
    private ArrayList<String> paths;
    ImageView highlightView;
    SignaturePage page;

    /**
     * paths and bitmaps must stay index-aligned because pos indexes both. The file at that path is
     * deleted as well.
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
        // Slots fill from the last child backwards: child 4 shows bitmaps[0] and child 0 shows
        // bitmaps[4]. Every overlay is hidden, slots past the list size stay blank, and bitmaps
        // beyond five are not shown.
        for(int i = 4; i >= 0; i--, j++){
            FrameLayout bg = (FrameLayout) getChildAt(i);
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

    public boolean hasImages(){
        return bitmaps.size() != 0;
    }

    public void clearSelection(){
        if(highlightView != null){
            highlightView = null;
            refreshThumbnails();
        }
    }

    /**
     * Entries are set to null rather than removed, so the list length and hasImages() are
     * unchanged.
     */
    public void recycleImages(){
        for(int i = 0; i < bitmaps.size(); i++){
            Bitmap temp = bitmaps.get(i);
            if(temp != null && !temp.isRecycled()){
                temp.recycle();
                bitmaps.set(i, null);
            }
        }
    }
}
