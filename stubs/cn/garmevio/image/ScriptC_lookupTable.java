/*
 * Stand-in for the class that the RenderScript compiler generates from lookupTable.rs (the .rs
 * source and its compiled bitcode are not in the tree). It does the script's job in plain Java on
 * the allocations' pixels: each pixel's colour is looked up in a colour table. A 512x512 table is
 * a 64x64x64 colour cube laid out as 8x8 tiles (blue picks the tile, red the column, green the
 * row); any other table is read as curves: 256 columns, row 0 (or rows 0, 1, 2) mapping red,
 * green and blue.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_lookupTable extends ScriptC {

    private Allocation table;
    private int[] tablePixels;
    private int tableWidth, tableHeight;

    public ScriptC_lookupTable(RenderScript rs) {
        super(rs);
    }

    public void set_TableAllocation(Allocation v) {
        table = v;
    }

    /** Reads the table's pixels once, before forEach_root. */
    public void invoke_createRemapArray() {
        Bitmap b = ScriptC_Composite.toBitmap(table);
        tableWidth = b.getWidth();
        tableHeight = b.getHeight();
        tablePixels = new int[tableWidth * tableHeight];
        b.getPixels(tablePixels, 0, tableWidth, 0, 0, tableWidth, tableHeight);
        b.recycle();
    }

    public void forEach_root(Allocation in, Allocation out) {
        if (tablePixels == null) {
            invoke_createRemapArray();
        }
        Bitmap b = ScriptC_Composite.toBitmap(in);
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        boolean cube = tableWidth == 512 && tableHeight == 512;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
            int t;
            if (cube) {
                int tile = bl >> 2;
                int x = (tile % 8) * 64 + (r >> 2);
                int y = (tile / 8) * 64 + (g >> 2);
                t = tablePixels[y * 512 + x];
            } else {
                int row = tableHeight >= 3 ? tableWidth : 0;
                t = (curve(r, 0) & 0xff0000) | (curve(g, row) & 0xff00) | (curve(bl, 2 * row) & 0xff);
            }
            px[i] = (c & 0xff000000) | (t & 0xffffff);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        out.copyFrom(b);
        b.recycle();
    }

    private int curve(int v, int rowStart) {
        return tablePixels[rowStart + v * (tableWidth - 1) / 255];
    }

    public void destroy() {
        table = null;
        tablePixels = null;
    }
}
