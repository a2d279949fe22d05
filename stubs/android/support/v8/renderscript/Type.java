// Stand-in for the support library's RenderScript Type (android.support.v8.renderscript.Type):
// the width and height of an Allocation.
package android.support.v8.renderscript;

public class Type {
    private final int x, y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
