package cn.garmevio.jane.pagepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.pagepuzzle.view.LongPuzzleFrame;
import cn.garmevio.jane.pagepuzzle.view.PuzzleView;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.widget.stagger.StaggeredGridView;

/** What the bundled templates carry beyond their cells: the long collage's added pages and the watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateExtrasTest {

    @Test
    public void longCollagePlusAddsAPageThatTakesAPhotoAndAnotherTemplateAndMinusRemovesIt() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Long collage", 0);
        PuzzleView view = collage.byClass(PuzzleView.class);
        int oneHigh = view.getHeight();
        List<View> buttons = pageButtons(collage);
        collage.tap(buttons.get(buttons.size() - 1)); // "+", below the collage
        int twoHigh = view.getHeight();
        assertTrue(oneHigh + " < " + twoHigh, twoHigh > oneHigh);
        // the new page is empty: a tap on it opens the picker, and the green photo picked fills it
        float newPage = (oneHigh + twoHigh) / 2f / twoHigh;
        touch(view, 0.5f, newPage);
        assertTrue(String.valueOf(collage.activity.getActivePage()), collage.activity.getActivePage() instanceof PhotoPickerPage);
        List<View> photos = new ArrayList<>();
        for (View v : collage.views()) if (v instanceof ImgItem) photos.add(v);
        photos.get(photos.size() - 1).performClick();
        Collage.run(2000);
        for (int i = 0; i < 8 && !Collage.near(Collage.at(collage.picture(), 0.5f, newPage), Collage.GREEN); i++) Collage.run(1000); // a busy machine decodes it later
        assertTrue(Collage.near(Collage.at(collage.picture(), 0.5f, newPage), Collage.GREEN));
        // the new page's replace button lists this template and 1012 side by side; a tap on 1012 puts it on the page
        View replace = collage.views().stream().filter(v -> v instanceof EffectiveImageButton
                && v.getParent().getParent() == collage.byClass(LongPuzzleFrame.class)).findFirst().get(); // the side column's first
        assertTrue(replace.isShown());
        collage.tap(replace);
        StaggeredGridView list = collage.byClass(StaggeredGridView.class);
        View second = list.getChildAt(1);
        assertTrue(list.getChildAt(0).getRight() <= second.getLeft());
        assertTrue(((SimpleDraweeView) second.findViewById(R.id.single_template_item_iv)).getHierarchy().hasImage()); // 1012's picture shows
        touch(list, (second.getLeft() + second.getRight()) / 2f / list.getWidth(), (second.getTop() + second.getBottom()) / 2f / list.getHeight());
        assertTrue(twoHigh + " < " + view.getHeight(), view.getHeight() > twoHigh); // 1012's page is higher than wide
        // "-" asks first; Delete removes the added page
        collage.tap(pageButtons(collage).get(0));
        ((ViewGroup) collage.byText(collage.activity.getString(R.string.longpuzzlesframe_delete)).getParent()).getChildAt(0).performClick();
        Collage.run(2000);
        assertEquals(oneHigh, view.getHeight());
    }

    @Test
    public void watermarkShowsATapOpensTheVipDialogWhileUnpaidAndTheSaveDrawsIt() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        // the template's watermark: the shipped grey mark over the lower photo's bottom right corner
        int mark = Collage.at(collage.picture(), 0.82f, 0.915f);
        assertTrue(Integer.toHexString(mark), !Collage.photo(mark) && !Collage.near(mark, Color.WHITE));
        touch(collage.byClass(PuzzleView.class), 0.82f, 0.915f);
        collage.byClass(VipDialog.class);
        collage.activity.onBackPressed();
        Collage.run(2000);
        assertEquals(mark, Collage.at(collage.picture(), 0.82f, 0.915f));
        // the save draws it too
        Bitmap jpeg = BitmapFactory.decodeFile(collage.savePhone().getPath());
        assertTrue(Collage.near(Collage.at(jpeg, 0.82f, 0.915f), mark));
    }

    /** The long collage's page buttons that show: "-" (with more than one page), then "+". */
    private static List<View> pageButtons(Collage collage) {
        View frame = collage.byClass(LongPuzzleFrame.class);
        List<View> out = new ArrayList<>();
        for (View v : collage.views()) {
            for (View p = v; v instanceof Button && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p == frame) out.add(v);
            }
        }
        return out;
    }

    /** A finger's tap at (fx, fy) of the view, in fractions of its size. */
    private static void touch(View view, float fx, float fy) {
        float x = fx * view.getWidth(), y = fy * view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Collage.run(2000);
    }
}
