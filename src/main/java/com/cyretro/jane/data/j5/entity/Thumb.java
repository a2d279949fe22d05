/*
 * Holds one thumbnail row, a nullable Long id plus a long, an int and a String, each with a getter
 * and setter; TemplatePreview.getThumbs returns lists of these from the ThumbDao.
 */
package com.cyretro.jane.data.j5.entity;

@Deprecated
public class Thumb
{
    private Long id;
    private long thumb_id;
    private int thumb_num;
    private String thumb_pic;

    /**
     * Arguments follow field order; id may be null, the rest are primitives or a String.
     */
    public Thumb(Long id, long thumb_id, int thumb_num, String thumb_pic)
    {
        this.id = id;
        this.thumb_id = thumb_id;
        this.thumb_num = thumb_num;
        this.thumb_pic = thumb_pic;
    }

    public Thumb()
    {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public long getThumb_id()
    {
        return thumb_id;
    }

    public void setThumb_id(long thumb_id)
    {
        this.thumb_id = thumb_id;
    }

    public int getThumb_num()
    {
        return thumb_num;
    }

    public void setThumb_num(int thumb_num)
    {
        this.thumb_num = thumb_num;
    }

    public String getThumb_pic()
    {
        return thumb_pic;
    }

    public void setThumb_pic(String thumb_pic)
    {
        this.thumb_pic = thumb_pic;
    }
}
