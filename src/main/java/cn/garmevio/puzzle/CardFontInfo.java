/*
 * A Serializable holder that pairs one text size (default 0) with a list of per-line
 * StringBuilders. The getter returns the stored list itself, not a copy.
 */
package cn.garmevio.puzzle;

import java.io.Serializable;
import java.util.List;

public class CardFontInfo implements Serializable {
    public int singleTextSize = 0;
    public List<StringBuilder> linesString;

    public int getSingleTextSize() {
        return singleTextSize;
    }

    public void setSingleTextSize(int singleTextSize) {
        this.singleTextSize = singleTextSize;
    }

    public List<StringBuilder> getLinesString() {
        return linesString;
    }

    public void setLinesString(List<StringBuilder> linesString) {
        this.linesString = linesString;
    }
}
