package com.elnenor.beautymall.bean.myorder;

/**
 * Tells the note editor whether the finger moves up or down the page.
 */
public class ActionEvent {
    private final boolean up;

    public ActionEvent(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }
}
