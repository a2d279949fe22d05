/*
 * Process-wide singleton that remembers one row and column pair, where -1 in both means nothing is
 * stored. getInstance creates the instance on first use. The setters return the instance so calls
 * can be chained, and reset sets both values back to -1.
 */
package cn.garmevio.puzzle.info;

public class MemoryPuzzleInfo {

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private static volatile MemoryPuzzleInfo instance = null;

    public static MemoryPuzzleInfo getInstance() {
        if(instance ==null){
            synchronized (MemoryPuzzleInfo.class){
                if(instance==null){
                    instance = new MemoryPuzzleInfo();
                }
            }
        }
        return instance;
    }

    private MemoryPuzzleInfo() {
    }

    public MemoryPuzzleInfo copyInfo() {
        return null;
    }

    public void release() {
    }

    public void reset() {
        row = -1;
        column = -1;
    }

    private int row = -1;
    private int column = -1;


    public int getRow() {
        return row;
    }

    public MemoryPuzzleInfo setRow(int row) {
        this.row = row;
        return this;
    }

    public int getColumn() {
        return column;
    }

    public MemoryPuzzleInfo setColumn(int column) {
        this.column = column;
        return this;
    }
}
