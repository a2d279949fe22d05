package cn.garmevio.jane.pagepuzzle.data;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * One edge of a layout area: its end points (shared with the neighbouring edges of the same
 * area), the side of the area it bounds and the area's padding on that side.
 */
public class LayoutLine {

    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    public enum Towards {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final int areaIndex;
    private final Towards towards;
    private PointF start;
    private PointF end;
    private float padding;

    public LayoutLine(int areaIndex, Towards towards, PointF start, PointF end) {
        this.areaIndex = areaIndex;
        this.towards = towards;
        this.start = start;
        this.end = end;
    }

    public Direction getDirection() {
        return towards == Towards.TOP || towards == Towards.BOTTOM ? Direction.HORIZONTAL : Direction.VERTICAL;
    }

    public Towards getTowards() {
        return towards;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    /**
     * A point on the line: its y gives a horizontal line's place, its x a vertical one's.
     */
    public PointF getPoint() {
        return start;
    }

    public void setPoints(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * The segment as a rect of no height (horizontal) or no width (vertical).
     */
    public RectF getRect() {
        return new RectF(Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.max(start.x, end.x), Math.max(start.y, end.y));
    }

    /**
     * The band across the whole root area, 2 px either side of the line, in which the lines that
     * move with this one lie; null without a root.
     */
    public RectF getRegion(LayoutArea root) {
        if (root == null) {
            return null;
        }
        if (getDirection() == Direction.HORIZONTAL) {
            return new RectF(root.getContentLeft(), start.y - 2, root.getContentRight(), start.y + 2);
        }
        return new RectF(start.x - 2, root.getContentTop(), start.x + 2, root.getContentBottom());
    }

    /**
     * Puts the line on the nearest of the positions that lies within threshold of it.
     */
    public void snapToPositions(List<Float> positions, float threshold) {
        boolean horizontal = getDirection() == Direction.HORIZONTAL;
        float current = horizontal ? start.y : start.x;
        float best = current;
        float bestDistance = threshold;
        for (Float pos : positions) {
            float d = Math.abs(pos - current);
            if (d < bestDistance || (d == 0 && bestDistance > 0)) {
                best = pos;
                bestDistance = d;
            }
        }
        if (horizontal) {
            start.y = best;
            end.y = best;
        } else {
            start.x = best;
            end.x = best;
        }
    }
}
