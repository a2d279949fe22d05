package cn.garmevio.jane.pagepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.clipImagePage.ClipView;
import cn.garmevio.jane.Gallery;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.pagepuzzle.photofilter.PicFilterBar;
import cn.garmevio.jane.pagepuzzle.view.PuzzleBottomView;
import cn.garmevio.jane.pagepuzzle.view.PuzzleToolBar;
import cn.garmevio.jane.pagepuzzle.view.PuzzleView;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.pageSignatureV2.SignaturePadV2;
import cn.garmevio.puzzle.label.EditLabelPage;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import server.AppServer;

/** The editor's extras, each as a user reaches it from the editor opened with two photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorExtrasTest {

    private MainActivity activity;

    /** A first start (which carries the bundled templates in), then the editor opened by another app with two grey photos. */
    private PuzzleView openEditor() throws Exception {
        Start.launch(3000);
        for (int i = 0; i < 200 && !ConfigurationImpl.getInstance().isAssetTemplatesSynced(); i++) {
            Thread.sleep(100);
        }
        String photo = photo("a.jpg");
        System.setProperty("start.action", "cn.garmevio.jane.puzzle");
        System.setProperty("start.imgs", photo + "," + photo);
        activity = (MainActivity) Start.launch(4000);
        System.clearProperty("start.action");
        System.clearProperty("start.imgs");
        // the usage guide over the editor goes at a tap
        ((ViewGroup) activity.getActivePage()).getChildAt(0).performClick();
        idle();
        return find(activity.getWindow().getDecorView(), PuzzleView.class);
    }

    /** The editor with the bundled template of a kind, chosen through its template button. */
    private PuzzleView openTemplate(int kind) throws Exception {
        PuzzleView view = openEditor();
        bottomButton("模板");
        View root = activity.getWindow().getDecorView();
        ((View) byText(root, activity.getString(kind)).getParent().getParent()).performClick();
        idle();
        // the first template of the kind's list, the page the pager shows
        ViewPager pager = find(root, ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                find(find(page, RecyclerView.class).getChildAt(1), SimpleDraweeView.class).performClick();
            }
        }
        idle();
        idle();
        return view;
    }

    private static String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void bottomButton(String label) throws Exception {
        View bottom = find(activity.getWindow().getDecorView(), PuzzleBottomView.class);
        ((View) byText(bottom, label).getParent().getParent()).performClick();
        idle();
    }

    @Test
    public void warmFilterChangesThePhotosPixels() throws Exception {
        PuzzleView view = openEditor();
        tap(view, 0.3f, 0.2f);
        find(find(activity.getWindow().getDecorView(), PuzzleToolBar.class), EffectiveImageButton.class).performClick();
        idle();
        View warm = byText(find(activity.getWindow().getDecorView(), PicFilterBar.class), "Warm");
        ((View) warm.getParent().getParent()).performClick();
        idle();
        int filtered = pixel(view, 0.25f, 0.25f);
        int plain = pixel(view, 0.75f, 0.75f);
        assertEquals(Color.GRAY, plain);
        assertTrue(Integer.toHexString(filtered), Color.red(filtered) - Color.blue(filtered) > 40);
    }

    @Test
    public void labelIsDrawnInTheCollage() throws Exception {
        PuzzleView view = openEditor();
        Bitmap before = draw(view);
        bottomButton("标签");
        EditLabelPage page = (EditLabelPage) activity.getActivePage();
        find(page, EditText.class).setText("Beach 2026");
        page.findViewById(101).performClick();
        idle();
        assertTrue(activity.getActivePage() instanceof PuzzlesPage);
        assertTrue(changedPixels(before, draw(view)) > 500);
    }

    @Test
    public void drawnSignatureIsStoredAndDrawn() throws Exception {
        PuzzleView view = openEditor();
        Bitmap before = draw(view);
        bottomButton("签名");
        SignaturePage page = (SignaturePage) activity.getActivePage();
        SignaturePadV2 pad = find(page, SignaturePadV2.class);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        for (int x = 210; x <= 500; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 400 + x / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 525, 0));
        ((ViewGroup) page).getChildAt(2).performClick();
        idle();
        File[] history = new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/signature/history").listFiles();
        assertTrue(history != null && history.length > 0);
        assertTrue(activity.getActivePage() instanceof PuzzlesPage);
        assertTrue(changedPixels(before, draw(view)) > 30);
    }

    @Test
    public void qrCodeOfALinkDecodesBackToItsText() throws Exception {
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        tap(view, 0.85f, 0.82f);
        ViewGroup page = (ViewGroup) activity.getActivePage();
        find((View) byText(page, activity.getString(R.string.editqrcodeinfopage_link)).getParent(), CompoundButton.class).performClick();
        find(page, EditText.class).setText("http://example.com/jane");
        page.getChildAt(page.getChildCount() - 1).performClick();
        idle();
        ViewGroup codePage = (ViewGroup) activity.getActivePage();
        codePage.getChildAt(codePage.getChildCount() - 1).performClick();
        idle();
        assertTrue(activity.getActivePage() instanceof PuzzlesPage);
        assertEquals("http://example.com/jane", decode(new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/userqrcode.img")));
    }

    @Test
    public void secureLinkKeepsItsOwnScheme() throws Exception {
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        tap(view, 0.85f, 0.82f);
        ViewGroup page = (ViewGroup) activity.getActivePage();
        find((View) byText(page, activity.getString(R.string.editqrcodeinfopage_link)).getParent(), CompoundButton.class).performClick();
        find(page, EditText.class).setText("https://example.com/jane");
        page.getChildAt(page.getChildCount() - 1).performClick();
        idle();
        ViewGroup codePage = (ViewGroup) activity.getActivePage();
        codePage.getChildAt(codePage.getChildCount() - 1).performClick();
        idle();
        assertEquals("https://example.com/jane", decode(new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/userqrcode.img")));
    }

    /** The text of the QR code in a saved picture. */
    private static String decode(File file) throws Exception {
        Bitmap code = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        Result text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));
        return text.getText();
    }

    @Test
    public void qrCodeOfASubscriptionIsFetchedSavedAndShown() throws Exception {
        AppServer.start();
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        tap(view, 0.85f, 0.82f);
        ViewGroup page = (ViewGroup) activity.getActivePage();
        CompoundButton subscription = find((View) byText(page, activity.getString(R.string.editqrcodeinfopage_wechat_subscription)).getParent(), CompoundButton.class);
        if (!subscription.isChecked()) subscription.performClick();
        find(page, EditText.class).setText("janeapp");
        page.getChildAt(page.getChildCount() - 1).performClick();
        for (int i = 0; i < 10 && !(activity.getActivePage() instanceof EditQRCodeImgPage); i++) idle();
        // the server's QR picture of the subscription, saved to the phone and shown on the QR image page
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.dialog_download_subscrib_success)
                + new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/weixinqr_janeapp.img").getPath()));
        ViewGroup codePage = (ViewGroup) activity.getActivePage();
        codePage.getChildAt(codePage.getChildCount() - 1).performClick();
        idle();
        AppServer.stop();
        assertTrue(activity.getActivePage() instanceof PuzzlesPage);
        assertEquals("janeapp", decode(new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/userqrcode.img")));
    }

    @Test
    public void businessCardFieldIsDrawnOnTheCard() throws Exception {
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        Bitmap before = draw(view);
        tap(view, 0.3f, 0.78f);
        ViewGroup page = (ViewGroup) activity.getActivePage();
        ((EditText) page.findViewById(4)).setText("Ada Lovelace");
        find(page, CheckBox.class).performClick();
        byText(page, activity.getString(R.string.editbusinesscardpage_complete)).performClick();
        idle();
        assertTrue(activity.getActivePage() instanceof PuzzlesPage);
        assertTrue(changedPixels(before, draw(view)) > 30);
    }

    @Test
    public void cutPageTakesATouchWhileItsPhotoLoads() throws Exception {
        Gallery.photos(400, 300, Color.RED);
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        tap(view, 0.15f, 0.6f);
        last((View) activity.getActivePage(), ImgItem.class).performClick();
        idle();
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof ClipPage);
        // the page is not drawn yet, so its photo is still loading when the finger lands on it
        tap(find((View) activity.getActivePage(), ClipView.class), 0.5f, 0.5f);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof ClipPage);
    }

    @Test
    public void headSlotCutsAPickedPhotoAndReturnsToTheEditor() throws Exception {
        Gallery.photos(400, 300, Color.RED); // older than the editor's grey photo: last in the picker
        PuzzleView view = openTemplate(R.string.modellistpage_business_card);
        Bitmap before = draw(view);
        tap(view, 0.15f, 0.6f);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof PhotoPickerPage);
        // a tap on the phone's photo opens the cut page; back returns to the picker, a second pick cuts
        last((View) activity.getActivePage(), ImgItem.class).performClick();
        idle();
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof ClipPage);
        activity.onBackPressed();
        idle();
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof PhotoPickerPage);
        last((View) activity.getActivePage(), ImgItem.class).performClick();
        idle();
        draw((View) activity.getActivePage()); // the screen shows the cut page, which loads its photo as it draws
        idle();
        byText((ViewGroup) activity.getActivePage(), activity.getString(R.string.ensure)).performClick();
        idle();
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof PuzzlesPage);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/Resource/ShareHead/pocouser.img").exists());
        idle();
        assertTrue(changedPixels(before, draw(view)) > 30);
    }

    // ---- a user's hands and eyes ----

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void tap(View view, float fx, float fy) throws InterruptedException {
        float x = fx * view.getWidth();
        float y = fy * view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int pixel(View view, float fx, float fy) {
        return draw(view).getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    private static int changedPixels(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    private static <T extends View> T last(View view, Class<T> type) {
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T inner = last(((ViewGroup) view).getChildAt(i), type);
            found = inner != null ? inner : found;
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
