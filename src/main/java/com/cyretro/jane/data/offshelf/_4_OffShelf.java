/*
 * Holds a Preview together with a boolean off-shelf flag. It has a no-argument constructor and
 * setters, so both fields can be filled after creation.
 */
package com.cyretro.jane.data.offshelf;

import com.cyretro.jane.data.entity.Preview;

public class _4_OffShelf {

    private boolean offShelf;
    private Preview preview;

    public _4_OffShelf() {
    }

    public _4_OffShelf(boolean offShelf, Preview preview) {
        this.offShelf = offShelf;
        this.preview = preview;
    }

    public boolean getOffShelf() {
        return offShelf;
    }

    public void setOffShelf(boolean offShelf) {
        this.offShelf = offShelf;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

}
