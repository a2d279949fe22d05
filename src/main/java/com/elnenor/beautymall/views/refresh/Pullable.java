package com.elnenor.beautymall.views.refresh;

/**
 * A content view that JanefreshLayout can pull: it tells whether it is scrolled to its top or to
 * its bottom.
 */
public interface Pullable {
    boolean isAtTop();

    boolean isAtBottom();
}
