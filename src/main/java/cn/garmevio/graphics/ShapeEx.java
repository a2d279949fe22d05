package cn.garmevio.graphics;

/**
 * A Shape the user can zoom: its scale is kept between minScale and maxScale by the views that
 * move it, and defScale is the scale it starts from.
 */
public class ShapeEx extends Shape {
    public float maxScale = 2f;
    public float minScale = 0.5f;
    public float defScale = 1f;
}
