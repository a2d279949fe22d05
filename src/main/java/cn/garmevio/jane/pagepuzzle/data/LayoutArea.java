/*
 * Models one rectangular cell of a puzzle layout as four LayoutLine edges. The content rectangle
 * is those edges moved inward by per-side padding. Size, centre, hit testing, the rounded clip
 * path and the edge handle segments from getLinePoints are all derived from it. The path, rect and
 * linePoints fields are reused on every call and returned directly, so a result a caller keeps is
 * overwritten by the next call.
 */
package cn.garmevio.jane.pagepuzzle.data;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.garmevio.jane.util.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LayoutArea {
    private int index;
    /**
     * Default inset of a handle segment from both ends of its side in getLinePoints; maxInset is
     * the longest that segment can be before the corner shrink.
     */
    private final int minMargin = Utils.toPixel(26);
    private final int maxInset = Utils.toPixel(200);

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    //绘制数据
    private Path path = new Path();
    /**
     * Shared by getContentRect and getInsetRect, which both return this same object.
     */
    private RectF rect = new RectF();
    private PointF[] linePoints = new PointF[2];

    /**
     * Edges are public and may be shared with other areas; setBounds and every content getter
     * assume all four are non-null.
     */
    public LayoutLine leftLine, topLine, rightLine, bottomLine;

    /**
     * Leaves index at 0 and all four lines null until they are assigned.
     */
    LayoutArea() {
        linePoints[0] = new PointF();
        linePoints[1] = new PointF();
    }

    /**
     * Reuses the other area's LayoutLine objects instead of making new ones, so moving a line
     * moves it for both areas; index, padding and radian keep their defaults.
     */
    LayoutArea(LayoutArea area) {
        leftLine = area.leftLine;
        topLine = area.topLine;
        rightLine = area.rightLine;
        bottomLine = area.bottomLine;
        linePoints[0] = new PointF();
        linePoints[1] = new PointF();
    }

    public LayoutArea(int index, RectF rect) {
        this();
        this.index = index;
        // index is set first because initLines tags each new line with it.
        initLines(rect);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        PointF lt = new PointF(left, top);
        PointF rt = new PointF(right, top);
        PointF lb = new PointF(left, bottom);
        PointF rb = new PointF(right, bottom);

        leftLine.setPoints(lt, lb);
        topLine.setPoints(lt, rt);
        rightLine.setPoints(rt, rb);
        bottomLine.setPoints(lb, rb);
    }

    private void initLines(RectF rect) {
        PointF lt = new PointF(rect.left, rect.top);
        PointF rt = new PointF(rect.right, rect.top);
        PointF lb = new PointF(rect.left, rect.bottom);
        PointF rb = new PointF(rect.right, rect.bottom);

        leftLine = new LayoutLine(index, LayoutLine.Towards.LEFT, lt, lb);
        topLine = new LayoutLine(index, LayoutLine.Towards.TOP, lt, rt);
        rightLine = new LayoutLine(index, LayoutLine.Towards.RIGHT, rt, rb);
        bottomLine = new LayoutLine(index, LayoutLine.Towards.BOTTOM, lb, rb);


    }

    /**
     * Line coordinates are treated as fractions of the stage, and the outer edges are used,
     * ignoring padding; right and bottom receive width and height. Example: a left edge from
     * (0.25, 0.1) to (0.25, 0.6) and a top edge ending at x 0.75, on an 800 by 1000 stage, give
     * left 200, top 100, right 400, bottom 500.
     */
    public LayoutData.RectVO toRectVO(float stageWidth, float stageHeight) {
        LayoutData.RectVO rectVO = new LayoutData.RectVO();

        rectVO.setLeft(leftLine.getStart().x * stageWidth);
        rectVO.setTop(leftLine.getStart().y * stageHeight);
        rectVO.setRight((topLine.getEnd().x - topLine.getStart().x) * stageWidth);
        rectVO.setBottom((leftLine.getEnd().y - leftLine.getStart().y) * stageHeight);
        return rectVO;
    }

    /**
     * Each content edge reads its line's start point, which assumes the lines stay axis-aligned;
     * padding moves the edge inward.
     */
    public float getContentLeft() {
        return leftLine.getStart().x + leftPadding;
    }

    public float getContentTop() {
        return topLine.getStart().y + topPadding;
    }

    public float getContentRight() {
        return rightLine.getStart().x - rightPadding;
    }

    public float getContentBottom() {
        return bottomLine.getStart().y - bottomPadding;
    }

    public float getCenterX() {
        return (getContentLeft() + getContentRight()) / 2;
    }

    public float getCenterY() {
        return (getContentTop() + getContentBottom()) / 2;
    }

    public float getWidth() {
        return getContentRight() - getContentLeft();
    }

    public float getHeight() {
        return getContentBottom() - getContentTop();
    }

    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    public boolean containsPoint(PointF point) {
        return contains2(point.x, point.y);
    }

    /**
     * RectF.contains counts the left and top edges but not the right and bottom ones, and an empty
     * or inverted content rect contains no point.
     */
    public boolean contains2(float x, float y) {
        return getContentRect().contains(x, y);
    }

    public boolean hasLine(LayoutLine line) {
        return leftLine == line || topLine == line || rightLine == line || bottomLine == line;
    }

    public Path getRoundPath() {
        // Reset first so shapes from earlier calls do not pile up in the reused path.
        path.reset();
        path.addRoundRect(getContentRect(), getCornerRadius(), getCornerRadius(), Path.Direction.CCW);
        return path;
    }

    /**
     * 获取图片所占空间尺寸
     */
    public RectF getContentRect() {
        rect.set(getContentLeft(), getContentTop(), getContentRight(), getContentBottom());
        return rect;
    }

    /**
     * Shrinks the content rect about its centre: scale 0.8 on a 100 by 50 area insets 10 and 5 on
     * each side; a scale above 1 grows it past the content.
     */
    public RectF getInsetRect(float scale) {
        float resizeWidth = getWidth() * scale;
        float resizeHeight = getHeight() * scale;

        float insetX = (getWidth() - resizeWidth) / 2;
        float insetY = (getHeight() - resizeHeight) / 2;

        rect.set(getContentLeft() + insetX, getContentTop() + insetY, getContentRight() - insetX, getContentBottom() - insetY);

        return rect;
    }

    public List<LayoutLine> getLines() {
        return Arrays.asList(leftLine, topLine, rightLine, bottomLine);
    }

    private float radian;

    /**
     * Radius is radian times just under half the shorter side: a 101 by 200 area with radian 1
     * gives 50, turning the short sides into semicircles; radian 0 gives square corners.
     */
    public float getCornerRadius() {
        float min = getWidth() < getHeight() ? getWidth() : getHeight();
        return (min - 1) / 2 * radian;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }

    private float leftPadding, topPadding, rightPadding, bottomPadding;

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public void setUniformPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setPadding(float leftPadding, float topPadding, float rightPadding, float bottomPadding) {
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;

        leftLine.setPadding(leftPadding);
        rightLine.setPadding(rightPadding);

        topLine.setPadding(topPadding);
        bottomLine.setPadding(bottomPadding);
    }

    /**
     * Returns a handle segment parallel to the given side, offset margin inward from it. Both ends
     * are inset along the side by actualMargin. This is minMargin normally, the fixed 9 when the
     * side is shorter than twice minMargin, and (length - maxInset) / 2 when the side exceeds 2 *
     * minMargin + maxInset, which centres a segment exactly maxInset long. A line that is none of
     * the four leaves the array as the previous call left it.
     */
    public PointF[] getLinePoints(LayoutLine line, float margin) {
        float actualMargin = minMargin;
        if (line == leftLine) {
            if (getHeight() - minMargin * 2 < 0)
                actualMargin = 9;
            if (getHeight() - minMargin * 2 > maxInset) {
                actualMargin = (getHeight() - maxInset) / 2;
            }
            linePoints[0].x = getContentLeft() + margin;
            linePoints[0].y = getContentTop() + actualMargin;
            linePoints[1].x = getContentLeft() + margin;
            linePoints[1].y = getContentBottom() - actualMargin;

            float actualHeight = linePoints[1].y - linePoints[0].y;
            // The offset reduces to actualHeight * radius / (2 * height): segment 200, height 300
            // and radius 60 trim 20 from each end, leaving 160, so bigger corners give shorter
            // handles.
            float offsetY = (actualHeight - (1 - getCornerRadius() / getHeight()) * actualHeight) / 2;
            linePoints[0].y += offsetY;
            linePoints[1].y -= offsetY;
        } else if (line == topLine) {
            if (getWidth() - minMargin * 2 < 0)
                actualMargin = 9;
            if (getWidth() - minMargin * 2 > maxInset) {
                actualMargin = (getWidth() - maxInset) / 2;
            }
            linePoints[0].x = getContentLeft() + actualMargin;
            linePoints[0].y = getContentTop() + margin;
            linePoints[1].x = getContentRight() - actualMargin;
            linePoints[1].y = getContentTop() + margin;

            float actualWidth = linePoints[1].x - linePoints[0].x;
            float offsetX = (actualWidth - (1 - getCornerRadius() / getWidth()) * actualWidth) / 2;
            linePoints[0].x += offsetX;
            linePoints[1].x -= offsetX;
        } else if (line == rightLine) {
            if (getHeight() - minMargin * 2 < 0)
                actualMargin = 9;
            if (getHeight() - minMargin * 2 > maxInset) {
                actualMargin = (getHeight() - maxInset) / 2;
            }
            linePoints[0].x = getContentRight() - margin;
            linePoints[0].y = getContentTop() + actualMargin;
            linePoints[1].x = getContentRight() - margin;
            linePoints[1].y = getContentBottom() - actualMargin;

            float actualHeight = linePoints[1].y - linePoints[0].y;
            float offsetY = (actualHeight - (1 - getCornerRadius() / getHeight()) * actualHeight) / 2;
            linePoints[0].y += offsetY;
            linePoints[1].y -= offsetY;
        } else if (line == bottomLine) {
            if (getWidth() - minMargin * 2 < 0)
                actualMargin = 9;
            if (getWidth() - minMargin * 2 > maxInset) {
                actualMargin = (getWidth() - maxInset) / 2;
            }
            linePoints[0].x = getContentLeft() + actualMargin;
            linePoints[0].y = getContentBottom() - margin;
            linePoints[1].x = getContentRight() - actualMargin;
            linePoints[1].y = getContentBottom() - margin;

            float actualWidth = linePoints[1].x - linePoints[0].x;
            float offsetX = (actualWidth - (1 - getCornerRadius() / getWidth()) * actualWidth) / 2;
            linePoints[0].x += offsetX;
            linePoints[1].x -= offsetX;
        }

        return linePoints;
    }

    /**
     * Uses the outer line positions, not the padded content, and rounds each one up, so 10.2
     * becomes 11.
     */
    public Rect getBoundsRect() {
        int left = (int) Math.ceil(leftLine.getStart().x);
        int top = (int) Math.ceil(topLine.getStart().y);
        int right = (int) Math.ceil(rightLine.getStart().x);
        int bottom = (int) Math.ceil(bottomLine.getStart().y);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Raw Comparator that casts both arguments, so a non-LayoutArea element throws
     * ClassCastException. compareByPosition returns -1 when area1 has the smaller content top, or
     * the same top and a smaller content left, and 1 in every other case, equal positions
     * included.
     */
    static class AreaComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByPosition((LayoutArea) o1, (LayoutArea) o2);
        }

        //按位置比较
        public int compareByPosition(LayoutArea area1, LayoutArea area2) {
            if (area1.getContentTop() < area2.getContentTop()) {
                return -1;
            } else if (area1.getContentTop() == area2.getContentTop()) {
                if (area1.getContentLeft() < area2.getContentLeft()) {
                    return -1;
                }
            }
            return 1;
        }
    }
}
