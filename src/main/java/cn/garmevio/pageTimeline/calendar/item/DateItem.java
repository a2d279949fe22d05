/*
 * Holds the state of one calendar day cell: its day number and label, the cell's edges and bounds,
 * the selected, highlighted, holiday, weekend, today and has-record flags, and the date fields the
 * day belongs to. It also owns a Paint for drawing its text. Apart from that Paint, every field is
 * set from outside through its setter, and the class computes nothing itself.
 */
package cn.garmevio.pageTimeline.calendar.item;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cn.garmevio.jane.util.Utils;

public class DateItem {
    private int day;
    /**
     * These edges are kept apart from bounds: setting one never updates the other, so callers must
     * set whichever they later read.
     */
    private int left, top, right, bottom;
    private Rect bounds;
    private Paint paint;
    private boolean selected = false;
    private boolean highlighted = false;
    private boolean holiday;
    private boolean weekend;
    private String text;

    private int status;
    /**
     * These five have setters but no getters in this class, so nothing here reads them back.
     */
    private int year, month, monthDays, week, dayOfWeek;
    /** "yyyy-MM-dd", the form the timeline's records carry. */
    private String date;
    private boolean today;
    private boolean hasRecord;


    /**
     * Each item gets a new Paint with a sans-serif face, a text size from Utils.dpToPxFloat(14f)
     * and the colour 0x59FFFFFF. That colour is white at alpha 0x59 (89 of 255, about 35% opaque).
     */
    public DateItem() {
        this.paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(Utils.dpToPxFloat(14f));
        paint.setColor(0x59FFFFFF);
    }

    public boolean getHighlighted() {
        return highlighted;
    }


    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * Returns the item's own Paint rather than a copy, so a caller that changes its colour or size
     * changes how this item draws until it is changed again.
     */
    public Paint getPaint() {
        return paint;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public boolean getWeekend() {
        return weekend;
    }

    public void setWeekend(boolean weekend) {
        this.weekend = weekend;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMonthDays(int monthDays) {
        this.monthDays = monthDays;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean hasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }
}
