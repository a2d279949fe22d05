package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * The view that floats under the finger while a list item is dragged; it shows a picture of the
 * dragged item.
 */
public class DragItem {

    private final View dragView;

    public DragItem(Context context, View dragView) {
        this.dragView = dragView;
    }

    public View getDragItemView() {
        return dragView;
    }

    /**
     * Takes on the look of the item being dragged.
     */
    public void onBindDragView(View itemView) {
        if (dragView instanceof ImageView && itemView.getWidth() > 0 && itemView.getHeight() > 0) {
            Bitmap snapshot = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
            itemView.draw(new Canvas(snapshot));
            ((ImageView) dragView).setImageBitmap(snapshot);
        }
    }
}
