package cn.garmevio.jane.draft.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.garmevio.jane.R;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.jane.pagepuzzle.Collage;
import cn.garmevio.jane.pagepuzzle.PuzzlesPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Drafts: saved from the save page, listed, and restored into the editor with their text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftListPageTest {

    @Test
    public void aSavedDraftIsListedAndRestoredWithItsText() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        collage.addText("A draft's own text");
        int text = Collage.dark(collage.picture());
        collage.tap(collage.activity.findViewById(101));
        collage.tap(collage.byText("Save draft"));
        Collage.run(2000);

        collage.activity.showDraftList();
        Collage.run(1000);
        assertEquals(1, drafts(collage).size());
        drafts(collage).get(0).performClick();
        Collage.run(3000);
        if (collage.activity.getActivePage() instanceof IntroPage) collage.activity.onBackPressed(); // the first-use help
        Collage.run(1000);
        assertTrue(collage.activity.getActivePage() instanceof PuzzlesPage);
        int restored = Collage.dark(collage.picture());
        assertTrue(text + " ~ " + restored, Math.abs(restored - text) < text / 4);
    }

    private static List<View> drafts(Collage collage) {
        List<View> out = new ArrayList<>();
        DraftListPage page = collage.byClass(DraftListPage.class);
        for (View v : collage.views()) {
            if (v.getId() == R.id.image && inside(v, page)) out.add(v);
        }
        return out;
    }

    private static boolean inside(View v, View page) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == page) return true;
        }
        return false;
    }
}
