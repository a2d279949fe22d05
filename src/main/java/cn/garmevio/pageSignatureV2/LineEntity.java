package cn.garmevio.pageSignatureV2;

import java.util.List;

/**
 * A signature as strokes: its ink colour, the area it covers and every drawn dot relative to
 * that area.
 */
public class LineEntity {

    private String color;
    private RangeBean range;
    private List<PointBean> points;

    public void setColor(String color) {
        this.color = color;
    }

    public void setRange(RangeBean range) {
        this.range = range;
    }

    public void setPoints(List<PointBean> points) {
        this.points = points;
    }

    public static class RangeBean {
        private float x;
        private float y;
        private float width;
        private float height;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /** One dot of a stroke and its width. */
    public static class PointBean {
        private float x;
        private float y;
        private float width;

        public PointBean(float x, float y, float width) {
            this.x = x;
            this.y = y;
            this.width = width;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
