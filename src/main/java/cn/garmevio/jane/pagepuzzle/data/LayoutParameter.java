/*
 * Builds and maintains a grid of puzzle cells inside one root rectangle. setRootArea fixes the
 * root and a size unit. loadFromData scales stored rectangles into cells and gathers each cell
 * edge that lies inside the root as a draggable line, grouped by direction, then merges nearby
 * line coordinates and snaps the lines to them. setLineScale, setGapScale and setCornerRadius push
 * paddings and radii onto all cells, and buildLayoutData scales the cells and piece transforms
 * back into a LayoutData. setRootArea must run before the scale setters, and the width and height
 * setters before buildLayoutData.
 */
package cn.garmevio.jane.pagepuzzle.data;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutParameter {
    /**
     * Cells keyed by their index, which loadFromData sets to their position in the source
     * rectangle list, so this map and the areas list agree.
     */
    private HashMap<Integer, LayoutArea> areaMap = new HashMap<>();
    private List<LayoutArea> areas = new ArrayList<>();
    private List<LayoutLine> verticalLines = new ArrayList<>();
    private List<LayoutLine> horizontalLines = new ArrayList<>();
    private List<LayoutLine> allLines = new ArrayList<>();
    /**
     * Replaced with a new list on each findAdjacentLines call, so a list returned earlier keeps
     * its old contents; the same holds for positions and collectPositions.
     */
    private List<LayoutLine> adjacentLines = new ArrayList<>();
    private ArrayList<Float> positions = new ArrayList<>();
    private LayoutArea rootArea;
    /**
     * Size unit computed in setRootArea; it stays 0 until then, which makes lineWidth 0 as well.
     */
    private float minSize = 0.0f;
    private float cornerRadius;
    private float gap;
    private float lineWidth;
    private float lineScale;
    private float gapScale;
    RectF bounds;
    /**
     * Coordinates closer than this many pixels are treated as one line position when loading.
     */
    private float snapThreshold = 2f;
    private float width,height,originalWidth,originalHeight;
    /**
     * Keeps the lines of the same direction whose rectangle lies wholly inside the region the
     * given line reports against the root; a null region yields an empty list. The result also
     * becomes the adjacentLines field.
     */
    public List<LayoutLine> findAdjacentLines(LayoutLine line){
        ArrayList<LayoutLine> candidates = new ArrayList<>();
        adjacentLines = new ArrayList<LayoutLine>();
        RectF lineRect = line.getRegion(rootArea);
        if (line.getDirection() == LayoutLine.Direction.HORIZONTAL) {
            candidates.addAll(horizontalLines);
        } else {
            candidates.addAll(verticalLines);
        }
        for (LayoutLine compare:candidates){
            RectF rect = compare.getRect();
            if (lineRect != null && rect != null&&lineRect.contains(rect)){
                adjacentLines.add(compare);
            }
        }
        return adjacentLines;
    }
    /**
     * Collects the y values (horizontal) or x values (vertical) of each same-direction line's
     * point into a new positions list, in line order. Exact duplicates are skipped, but near
     * values stay separate until loadFromData merges them.
     */
    public void collectPositions(LayoutLine line) {
        ArrayList<LayoutLine> candidates = new ArrayList<>();
        positions = new ArrayList<Float>();
        if (line.getDirection() == LayoutLine.Direction.HORIZONTAL) {
            candidates.addAll(horizontalLines);
        } else {
            candidates.addAll(verticalLines);
        }
        for (LayoutLine candidate:candidates){
            float pos;
            if (line.getDirection() == LayoutLine.Direction.HORIZONTAL) {
                pos = candidate.getPoint().y;
            } else {
                pos = candidate.getPoint().x;
            }
            if (positions.size() > 0 && positions.contains(pos)){
                continue;
            } else {
                positions.add(pos);
            }
        }

    }

    public int getAreaCount(){
        return areas.size();
    }
    /**
     * The size unit comes from the shorter side: for a 1000x800 root the rate is 1.25, so minSize
     * = 800 * 0.12207031 ≈ 97.66.
     */
    public void setRootArea(int id,RectF bound){
        bounds = bound;
        rootArea = new LayoutArea(id,bound);
        float rate = bound.width()/bound.height();
        if ( rate< 1f){
            minSize = bound.width()*0.12207031f;
        } else {
            minSize = bound.height()*0.12207031f;
        }
    }
    public float getMinSize(){
        return minSize;
    }
    /**
     * Line width is a multiple of minSize, e.g. scale 0.1 on the root above gives about 9.77. It
     * pads cell sides on the root's outer edge and the root itself.
     */
    public void setLineScale(float scale){
        lineScale = scale;
        lineWidth = minSize*scale;
        applyLineWidth();
        if(null != rootArea) {
            rootArea.setUniformPadding(lineWidth);
        }
    }

    public void setGapScale(float scale){
        gapScale = scale;
        // Gap is taken from the width when the root is wider than tall, else from the height, and
        // halved: a 1000x800 root with scale 1 gets 1000 * 0.0390625 / 2 ≈ 19.53. bounds must
        // already be set.
        gap = bounds.width()/bounds.height()>1f?bounds.width()*0.0390625f*scale/2f:bounds.height()*0.0390625f*scale/2f;
        applyLineWidth();
    }
    public void setCornerRadius(float radios){
        cornerRadius = radios;
        applyCornerRadius();
    }
    /**
     * Each cell side on the root's outer edge gets lineWidth padding, and each inner side gets
     * gap. The exact float comparisons work because loadFromData copies the root's edge values
     * onto cell edges lying within 2 pixels of them.
     */
    public void applyLineWidth() {
        for (int m = 0;m<areas.size();m++) {
            float pl = gap;
            float pr = gap;
            float pt = gap;
            float pb = gap;
            LayoutArea temArea = areas.get(m);
            if (temArea.getContentLeft() == rootArea.getContentLeft()) {
                pl = lineWidth;
            }
            if (temArea.getContentRight() == rootArea.getContentRight()) {
                pr = lineWidth;
            }
            if (temArea.getContentTop() == rootArea.getContentTop()) {
                pt = lineWidth;
            }
            if (temArea.getContentBottom() == rootArea.getContentBottom()) {
                pb = lineWidth;
            }
            areas.get(m).setPadding(pl, pt, pr, pb);
        }
    }
    public void applyCornerRadius(){
        for (int m = 0;m<areas.size();m++) {
            areas.get(m).setRadian(cornerRadius);
        }
    }
    /**
     * Each stored rectangle holds left and top plus a width and height in its right and bottom
     * fields. Values are scaled and truncated to whole numbers, e.g. left 10 and right 50 with
     * scaleX 2 give left 20 and right 120. The lists are appended to, so clear() should run before
     * reloading.
     */
    public void loadFromData(LayoutData data,float scaleX,float scaleY){
        int i;
        for (i = 0; i < data.getRects().size(); i++) {
            LayoutData.RectVO vo = data.getRects().get(i);
            float left = (int) (vo.getLeft() * scaleX);
            float top = (int) (vo.getTop() * scaleY);
            float right = (int) ((vo.getLeft() + vo.getRight()) * scaleX);
            float bottom = (int) ((vo.getTop() + vo.getBottom()) * scaleY);
            // Edges within 2 pixels of the root are pulled onto it, so later equality checks treat
            // them as outer edges.
            if (Math.abs(rootArea.getContentLeft() - left) < 2) {
                left = rootArea.getContentLeft();
            }
            if (Math.abs(rootArea.getContentTop() - top) < 2) {
                top = rootArea.getContentTop();
            }
            if (Math.abs(rootArea.getContentRight() - right) < 2) {
                right = rootArea.getContentRight();
            }
            if (Math.abs(rootArea.getContentBottom() - bottom) < 2) {
                bottom = rootArea.getContentBottom();
            }
            RectF rect = new RectF(left, top, right, bottom);
            LayoutArea area = new LayoutArea(i, rect);
            areas.add(area);
            areaMap.put(area.getIndex(), area);
            // Only edges inside the root become lines: indexes 0 and 2 go to the vertical list for
            // the left and right sides, and 1 and 3 to the horizontal list for the top and bottom.
            if (area.getContentLeft() != rootArea.getContentLeft()) {
                verticalLines.add(area.getLines().get(0));
            }
            if (area.getContentRight() != rootArea.getContentRight()) {
                verticalLines.add(area.getLines().get(2));
            }
            if (area.getContentTop() != rootArea.getContentTop()) {
                horizontalLines.add(area.getLines().get(1));
            }
            if (area.getContentBottom() != rootArea.getContentBottom()) {
                horizontalLines.add(area.getLines().get(3));
            }
        }
        allLines.addAll(horizontalLines);
        allLines.addAll(verticalLines);

        if (horizontalLines.size() > 0){
            collectPositions(horizontalLines.get(0));
            // merge positions that lie closer together than snapThreshold
            for (int m = 0;m<positions.size();m++){
                // Each value pulls every other value within snapThreshold onto itself: [100,
                // 101.5, 300] becomes [100, 100, 300] on the first pass.
                float bottom = positions.get(m);
                for (int n = 0;n<positions.size();n++){
                    float value = positions.get(n) - bottom;
                    if (value != 0 && Math.abs(value) < snapThreshold){
                        positions.set(n, bottom);
                    }
                }

            }

            for (i  = 0;i<horizontalLines.size();i++){

                // Each line is then moved to a merged position within the threshold, so edges that
                // were a pixel or so apart end up shared.
                horizontalLines.get(i).snapToPositions(positions,snapThreshold);
            }
        }
        if (verticalLines.size()>0){
            // Same merge for x values; positions keeps these vertical results after the method
            // returns.
            collectPositions(verticalLines.get(0));
            for (int m = 0;m<positions.size();m++){
                float right = positions.get(m);
                for (int n = 0;n<positions.size();n++){
                    float value = positions.get(n) - right;
                    if (value != 0 && Math.abs(value) < snapThreshold){
                        positions.set(n, right);
                    }
                }

            }
            for (i = 0; i<verticalLines.size(); i++){
                verticalLines.get(i).snapToPositions(positions, snapThreshold);
            }
        }
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOriginalWidth(float originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setOriginalHeight(float originalHeight) {
        this.originalHeight = originalHeight;
    }

    public LayoutArea getRootArea() {
        return rootArea;
    }

    public ArrayList<Float> getPositions() {
        return positions;
    }

    public List<LayoutLine> getAdjacentLines() {
        return adjacentLines;
    }

    public List<LayoutLine> getAllLines() {
        return allLines;
    }

    public HashMap<Integer, LayoutArea> getAreaMap() {
        return areaMap;
    }

    public List<LayoutArea> getAreas() {
        return areas;
    }

    public LayoutData buildLayoutData(List<LayoutPiece> pieces) {

        // The scales map the current size back to the given original, e.g. width 1080 over
        // original 540 gives scaleX 2; both originals must be set and nonzero.
        float scaleY = height/originalHeight;
        float scaleX = width/originalWidth;
        LayoutData data = new LayoutData();
        ArrayList<LayoutData.RectVO> rects = new ArrayList<>();
        ArrayList<LayoutData.DrawableVO> drawables = new ArrayList<>();
        data.setWidth(width);
        data.setHeight(height);
        // Corner radius, gap scale and line scale are carried in the rotation, pivotX and pivotY
        // fields of the result.
        data.setRotation(cornerRadius);
        data.setPivotX(gapScale);
        data.setPivotY(lineScale);
        for (int i = 0; i < areas.size(); i++) {
            rects.add(areas.get(i).toRectVO(scaleX,scaleY));
            // Pieces pair with cells by index. Extra pieces are dropped, and a cell without a
            // piece gets a rectangle but no drawable entry.
            if (i < pieces.size()) {
                drawables.add(new LayoutData.DrawableVO(pieces.get(i).getScaledRect(scaleX,scaleY),
                        pieces.get(i).getRotation(),
                        pieces.get(i).getTranslateX(),
                        pieces.get(i).getTranslateY(),
                        pieces.get(i).getScale()));
            }

        }
        data.setDrawables( drawables);
        data.setRects(rects);
        return data;

    }
    /**
     * Empties every collection but keeps rootArea, bounds and the scale values, so a following
     * loadFromData reuses the same root.
     */
    public void clear(){
        areaMap.clear();
        areas.clear();
        horizontalLines.clear();
        verticalLines.clear();
        allLines.clear();
        adjacentLines.clear();
        positions.clear();

    }
}
