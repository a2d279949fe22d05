package cn.garmevio.jane;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.jane.page.intro.FirstPage;
import cn.garmevio.pageMain.MainPage;

/** The start job: the launcher activity shows the intro on a first run and the home page on the next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void firstRunShowsIntroThenHomePage() {
        MainActivity first = (MainActivity) Start.launch(3000);
        assertTrue(String.valueOf(first.getActivePage()), first.getActivePage() instanceof FirstPage);

        MainActivity next = (MainActivity) Start.launch(3000);
        assertTrue(String.valueOf(next.getActivePage()), next.getActivePage() instanceof MainPage);
    }
}
