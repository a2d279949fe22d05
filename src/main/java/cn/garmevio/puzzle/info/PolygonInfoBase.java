/*
 * Abstract serializable base that holds a screen Rect for a polygon element. mRect is transient,
 * so it is lost on serialization and must be set again. Subclasses provide recyleBitmap.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Rect;

import java.io.Serializable;

public abstract class PolygonInfoBase implements Serializable {

    public transient Rect mRect;


    public void setRect(Rect rect){
        this.mRect=rect;
    }

    public Rect getRect(){
        return this.mRect;
    }

    public PolygonInfoBase(){

    }

    public PolygonInfoBase(Context context){

    }

    public abstract void  recyleBitmap();


}
