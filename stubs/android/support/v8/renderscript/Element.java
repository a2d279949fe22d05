// Stand-in for the support library's RenderScript Element (android.support.v8.renderscript.Element):
// the type of one cell of an Allocation. Every stand-in Allocation holds 32-bit cells.
package android.support.v8.renderscript;

public class Element {
    private static final Element U32 = new Element();

    public static Element U32(RenderScript rs) {
        return U32;
    }
}
