/*
 * Holds one picture slot's image path, video path and rotation; pic starts as null, while
 * videoPath starts empty. clone copies the fields directly, and since they are strings and an int,
 * the copy can be changed without touching the source.
 */
package cn.garmevio.puzzle;

import java.io.Serializable;

public class RotationImg implements Serializable,Cloneable {
    public String pic=null;
    public String videoPath = "";
    public int rotation =0;


    @Override
    public String toString() {
        return "RotationImg{" +
                "pic='" + pic + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", rotation=" + rotation +
                '}';
    }

    public Object clone() {
        RotationImg o = null;
        try
        {
            o =  (RotationImg) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
