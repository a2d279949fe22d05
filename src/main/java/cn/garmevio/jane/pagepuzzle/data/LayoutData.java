/*
 * Describes a layout stage: its size, pivot and rotation, a list of RectVO cells and a list of
 * DrawableVO entries. fromPoints and fromJson each build and return a new LayoutData without
 * reading the receiver. The first works from fractional corner arrays on a square stage, the
 * second from a JSON string with w, h and rect keys. Neither builder sets drawables, so it stays
 * null.
 */
package cn.garmevio.jane.pagepuzzle.data;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutData {
    private float pivotX;
    private float pivotY;

    private float rotation;

    private float width;
    private float height;

    private ArrayList<DrawableVO> drawables;
    private ArrayList<RectVO> rects;

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public ArrayList<DrawableVO> getDrawables() {
        return drawables;
    }

    public void setDrawables(ArrayList<DrawableVO> drawables) {
        this.drawables = drawables;
    }

    public ArrayList<RectVO> getRects() {
        return rects;
    }

    public void setRects(ArrayList<RectVO> rects) {
        this.rects = rects;
    }

    /**
     * Ignores this instance and returns a new one. Each array holds two opposite corners or the
     * four corners clockwise, as fractions of the stage. The stage is square with its pivot at the
     * centre.
     */
    public LayoutData fromPoints(float stageSize, List<PointF[]> point) {
        LayoutData data = new LayoutData();
        data.setRotation(0f);
        data.setPivotX(.5f);
        data.setPivotY(.5f);
        data.setWidth(stageSize);
        data.setHeight(stageSize);
        ArrayList<RectVO> rectVOS = new ArrayList<>();
        // An empty list gives an empty rect list; a one-point array gives zero width and height,
        // because the end point is then [0] itself.
        for (int i = 0; i< point.size(); i++) {
            // Points are fractions of the stage; the corner opposite [0] is [1] of two points and
            // [2] of four (clockwise). The rect is stored as x, y, width, height in stage units.
            PointF end = point.get(i)[point.get(i).length / 2];
            float left = point.get(i)[0].x * stageSize;
            float top = point.get(i)[0].y * stageSize;
            float right = (end.x - point.get(i)[0].x) * stageSize;
            float bottom = (end.y - point.get(i)[0].y) * stageSize;
            RectVO rectVO = new RectVO(left, top, right, bottom);
            rectVOS.add(rectVO);
        }
        data.setRects(rectVOS);
        return data;
    }

    /**
     * Reads w and h as the stage size and each entry of rect as four numbers. A JSONException is
     * only printed, and the object is returned as filled so far: a missing rect key leaves width
     * and height set but rects null.
     */
    public LayoutData fromJson(String layout) {
        LayoutData layoutData = new LayoutData();

        try {
            JSONObject obj_layout = new JSONObject(layout);
            //布局索引
            ArrayList<RectVO> rects = new ArrayList<>();

            //舞台原始宽高，背景图片的宽高
            layoutData.setWidth(obj_layout.getInt("w"));
            // getInt, like the call above, truncates a decimal value such as 800.7 to 800.
            layoutData.setHeight(obj_layout.getInt("h"));
            // Pivot is the top-left corner here, unlike the centred pivot that fromPoints sets.
            layoutData.setPivotX(0);
            layoutData.setPivotY(0);
            layoutData.setRotation(0);
            JSONArray rectsArr = obj_layout.getJSONArray("rect");
            for (int i = 0; i < rectsArr.length(); i++) {
                // A non-array entry throws ClassCastException, which the JSONException handler
                // does not catch; an array shorter than four throws JSONException at getDouble, so
                // rects stays null.
                JSONArray rectArr = (JSONArray) rectsArr.get(i);
                RectVO rectVO = new RectVO();
                // Values may be integer or decimal JSON numbers.
                rectVO.setLeft((float) rectArr.getDouble(0));
                rectVO.setTop((float) rectArr.getDouble(1));
                // right takes the third number and bottom the fourth exactly as the JSON gives
                // them; nothing here checks whether they are sizes or edges.
                rectVO.setRight((float) rectArr.getDouble(2));
                rectVO.setBottom((float) rectArr.getDouble(3));
                rects.add(rectVO);
            }
            layoutData.setRects(rects);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return layoutData;
    }

    public void copyFrom(LayoutData layoutData) {

    }

    /**
     * Plain holder: left and top, with the width in right and the height in bottom (as
     * fromPoints and LayoutArea.toRectVO store them).
     */
    public static class RectVO {

        public RectVO(){

        }

        public RectVO(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        private float left;
        private float top;
        private float right;
        private float bottom;

        public float getLeft() {
            return left;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public float getTop() {
            return top;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public float getRight() {
            return right;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public float getBottom() {
            return bottom;
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }
    }

    /**
     * Holds a rectangle with rotation, per-axis scale and alpha; neither builder in LayoutData
     * creates one.
     */
    public static class DrawableVO {
        public DrawableVO() {

        }

        public DrawableVO(RectF rectF, float rotation, float scaleX, float scaleY, float alpha) {
            // Stores the caller's RectF reference, so later changes to that RectF show through
            // getRect.
            this.rect = rectF;
            this.rotation = rotation;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.alpha = alpha;
        }

        private RectF rect;
        private float rotation;
        private float scaleX;
        private float scaleY;
        private float alpha;

        public RectF getRect() {
            return rect;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getScaleX() {
            return scaleX;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

}
