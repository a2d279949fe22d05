package cn.garmevio.jane.pagepuzzle.save;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.info.PolygonLayoutInfo;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

/**
 * A layout collage as saved: its layout with each picture's place, the pictures, their filters
 * and zoom marks. Given a rect it lays itself out again and draws, for the save and for restoring
 * the layout after the layout and border pages.
 */
public class SavePolygonLayoutInfo {

    private LayoutData layoutData;
    private RotationImg[] picPathList;
    private ArrayList<TepFilterInfo> filterInfos;
    private ArrayList<Boolean> zoomArray;
    private transient Rect rect;
    private transient PolygonLayoutInfo layoutInfo;

    public SavePolygonLayoutInfo(LayoutData layoutData, RotationImg[] picPathList, ArrayList<TepFilterInfo> filterInfos, ArrayList<Boolean> zoomArray) {
        this.layoutData = layoutData;
        this.picPathList = picPathList;
        this.filterInfos = filterInfos != null ? new ArrayList<>(filterInfos) : null;
        this.zoomArray = zoomArray;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public ArrayList<Boolean> getZoomArray() {
        return zoomArray;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void init() {
        layoutInfo = new PolygonLayoutInfo();
        layoutInfo.setPicPathList(picPathList);
        layoutInfo.setRect(rect);
        if (filterInfos != null) {
            for (int i = 0; i < filterInfos.size(); i++) {
                layoutInfo.setTepFilterInfo(filterInfos.get(i), i);
            }
        }
        layoutInfo.init(layoutData);
    }

    /**
     * Loads the pictures and puts each where it was saved.
     */
    public void initBitmap(Context context) {
        if (layoutInfo == null) {
            init();
        }
        layoutInfo.initBitmap(context);
        layoutInfo.clearPieces();
        layoutInfo.addPieces(context, layoutInfo.getFinalBmpArray(), layoutData != null ? layoutData.getDrawables() : null, zoomArray);
    }

    public void draw(Canvas canvas, Paint paint) {
        if (layoutInfo != null) {
            layoutInfo.draw(canvas, paint);
        }
    }
}
