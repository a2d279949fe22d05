/*
 * Snapshot of a caret: the list item it sits in, its offset in that item's text, and that text.
 */
package com.velrivex.common.TextPicView;

public class EditCursor
{
    int itemIndex;
    int offset;
    String text = "";
}
