/*
 * Exercises the home news list, the news detail page and its share popup, the QR and image
 * helpers, and the app's Volley request class, against a freshly reset backend. pull() fakes a
 * drag on the pull-to-refresh layout and then waits for the list to settle, using idle() to see
 * the course request queue empty. Native graphics give real bitmaps, so image loads are checked by
 * decoded width.
 */
package com.project.electrician;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.project.electrician.bll.CourseBll;
import com.project.electrician.fw.ImageUtility;
import com.project.electrician.fw.MyHttpRequest;
import com.project.electrician.ui.course.InfoDetailAct;

import ems.Store;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// News: home list paging and refresh, detail and WeChat share, images, the Volley request.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // reset also starts the backend if it is not running.
        Backend.reset();
    }

    private static void add(int id) {
        Store.News n = new Store.News();
        n.id = id;
        n.title = "t" + id;
        // Every added item shares one image URL.
        n.imageUrl = "http://www.electrician.example/EMS/resources/uploadFile/News/n2.png";
        Backend.state().news.add(n);
    }

    private static int img(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // Width of the bitmap shown, or 0 while no decoded bitmap is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static boolean idle() {
        try {
            Field f = CourseBll.class.getDeclaredField("mQueue");
            f.setAccessible(true);
            boolean[] busy = {false};
            ((RequestQueue) f.get(CourseBll.getSingle())).cancelAll(r -> !(busy[0] = true));
            return !busy[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pull(View ptrl, ListView list, float from, float to, int count) {
        if (from > to) {
            // A pull up needs the list at its last row, so this scrolls there and waits until the
            // list can scroll no further.
            list.setSelection(list.getCount() - 1);
            Backend.waitFor(() -> !list.canScrollVertically(1));
        }
        // Actions 0, 2 and 1 are down, move and up: down at y = from, then move and up at y = to.
        for (int a : new int[] {0, 2, 1}) ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 0, a == 0 ? from : to, 0));
        // Settled means the expected row count, the list back at translation 0 and no request left
        // in the queue.
        Backend.waitFor(() -> list.getCount() == count && list.getTranslationY() == 0 && idle());
    }

    private static int[] ids(ListView list) {
        // Row ids as the adapter reports them; the tests expect news ids.
        return IntStream.range(0, list.getCount()).map(i -> (int) list.getItemIdAtPosition(i)).toArray();
    }

    @Test
    public void homeListLoadsRefreshesAndPages() {
        // Adds ids 7 to 110 to the seeded ids 1 to 6, for 110 items in all.
        for (int i = 7; i <= 110; i++) add(i);
        FragmentMain home = Robolectric.buildActivity(FragmentMain.class).setup().get();
        ListView list = home.findViewById(R.id.content_view);
        View ptrl = home.findViewById(R.id.list_zixun);
        // First page: 50 rows, newest first, with the top row's image decoded at 32 px wide.
        Backend.waitFor(() -> list.getCount() == 50 && list.getTranslationY() == 0 && list.getChildCount() > 0 && img(list.getChildAt(0).findViewById(R.id.iv_info)) == 32);
        assertEquals("t110", ((TextView) list.getChildAt(0).findViewById(R.id.tv_info_title)).getText().toString());
        // All ids, newest first: 112, 111, … 1.
        int[] want = IntStream.range(0, 112).map(i -> 112 - i).toArray();
        add(111);
        add(112);
        // A pull-down refresh brings the two new items in on top, giving 52 rows with ids 112 to
        // 61.
        pull(ptrl, list, 50, 400, 52);
        assertArrayEquals(Arrays.copyOf(want, 52), ids(list));
        // A null item makes the backend's list requests fail, so refresh and load-more both keep
        // the same 52 rows.
        Backend.state().news.add(null);
        pull(ptrl, list, 50, 400, 52);
        pull(ptrl, list, 400, 50, 52);
        assertArrayEquals(Arrays.copyOf(want, 52), ids(list));
        Backend.state().news.remove(null);
        // With the null removed, loading more reaches 100 rows and then all 112.
        pull(ptrl, list, 400, 50, 100);
        pull(ptrl, list, 400, 50, 112);
        assertArrayEquals(want, ids(list));
    }

    @Test
    public void rowOpensDetailThatSharesToWeChat() {
        FragmentMain home = Robolectric.buildActivity(FragmentMain.class).setup().get();
        ListView list = home.findViewById(R.id.content_view);
        // The seed alone gives six rows.
        Backend.waitFor(() -> list.getChildCount() == 6);
        list.performItemClick(list.getChildAt(1), 1, 2);
        InfoDetailAct d = Robolectric.buildActivity(InfoDetailAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Store index 4 is the item shown in row 1.
        Store.News n = Backend.state().news.get(4);
        assertEquals(n.title, ((TextView) d.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(n.content, ((TextView) d.findViewById(R.id.tv_detail_content)).getText().toString());
        Backend.waitFor(() -> img(d.findViewById(R.id.iv_detail)) == 32);
        d.findViewById(R.id.tv_share).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(R.id.share_wechat).performClick();
        // Without the share app's package installed, sharing only shows a toast.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registering that package name makes the share app present.
        shadowOf(app.getPackageManager()).installPackage(wx);
        int[] buttons = {R.id.share_wechat, R.id.share_weixin_pyq};
        for (int scene = 0; scene < 2; scene++) {
            // The first button sends scene 0 and the second scene 1, each with url, title and a
            // thumbnail.
            p.getContentView().findViewById(buttons[scene]).performClick();
            Intent w = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", w.getPackage());
            assertEquals(n.url, w.getStringExtra("url"));
            assertEquals(n.title, w.getStringExtra("title"));
            assertEquals(scene, w.getIntExtra("scene", -1));
            assertNotNull(w.getByteArrayExtra("thumbData"));
        }
        // Both the cancel button and the background close a reopened popup.
        for (int close : new int[] {R.id.cancel, R.id.rl_share_bg}) {
            d.findViewById(R.id.tv_share).performClick();
            p = shadowOf(app).getLatestPopupWindow();
            p.getContentView().findViewById(close).performClick();
            assertFalse(p.isShowing());
        }
    }

    @Test
    public void qrCodeDecodesAndEmptyUrls() throws Exception {
        ImageView qr = new ImageView(app), none = new ImageView(app);
        String text = "http://www.electrician.example/EMS/service/info/1";
        ImageUtility.generateQrCode(qr, text);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Reading the pixels back with zxing must give the original text.
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
        // The centre pixel equals pixel (24, 24) of the launcher icon, so the icon covers the
        // middle of the code.
        assertEquals(logo.getPixel(24, 24), b.getPixel(w / 2, h / 2));
        // Empty text here, and an empty URL below, leave the view without a drawable.
        ImageUtility.generateQrCode(none, "");
        assertNull(none.getDrawable());
        ImageUtility.displayImg("", none, ImageUtility.getOptions());
        assertNull(none.getDrawable());
        ImageUtility.displayImageWithAbsUrl("", qr);
        // Through the absolute-URL call, an empty URL shows main_3_select instead.
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.main_3_select)));
    }

    @Test
    public void requestSendsHeadersAndDecodesByCharset() throws Exception {
        // Anonymous subclass that reaches the protected parseNetworkResponse; a null type sends no
        // Content-Type header.
        var r = new MyHttpRequest(0, "u", Map.of("token", "abc"), null, null, null) {
            String parse(String type, byte[] body) {
                Response<String> x = parseNetworkResponse(new NetworkResponse(body, type == null ? Map.of() : Map.of("Content-Type", type)));
                return x.isSuccess() ? x.result : null;
            }
        };
        assertEquals(Map.of("token", "abc"), r.getHeaders());
        // The five-argument constructor gives no headers.
        assertTrue(new MyHttpRequest(0, "u", null, null, null).getHeaders().isEmpty());
        // The charset parameter decides how the body is decoded.
        assertEquals("电工", r.parse("text/plain; charset=GBK", "电工".getBytes("GBK")));
        // With no Content-Type the body is read as ISO-8859-1, Volley's default.
        assertEquals("é", r.parse(null, "é".getBytes(ISO_8859_1)));
        // An unknown charset makes the parse fail.
        assertNull(r.parse("text/plain; charset=nope", new byte[1]));
    }
}
