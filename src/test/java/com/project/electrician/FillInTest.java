/*
 * Drives the order fill-in page, its published page and the web notice page under Robolectric
 * against the local backend, which is reset before each test. next() and toast() poll through
 * Backend.waitFor because server replies arrive asynchronously. submitted() runs the whole
 * successful path and returns the intent that opens the published page, so two tests share it.
 */
package com.project.electrician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.project.electrician.activity.WebActivity;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

// Fill in: filling in an order, the published page, the web page.
@RunWith(RobolectricTestRunner.class)
public class FillInTest {
    private static final String TEL = "13800000001", ADDR = "滨江路9号";
    /**
     * Activity under test, set by fill() or by a test and used by click, text and next.
     */
    private Activity a;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        // Clears any address a previous test located, so edite1 starts with no location known.
        MyApplication.address = null;
        // A logged-in user whose mobile number the form copies into et_phone.
        MyEsb.mUserBean = new UserBean();
        MyEsb.mUserBean.mMobile = TEL;
    }

    private Activity fill() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FillInActivity.class).putExtra("order_id", "102").putExtra("orderNo", "EMS2024050202");
        return a = Robolectric.buildActivity(FillInActivity.class, i).setup().get();
    }

    /**
     * Reads a private field declared on the object's own class; inherited fields are not searched.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> cls) {
        Intent[] n = {null};
        // getNextStartedActivity consumes the intent, so each next() call sees the following one;
        // the one-element array lets the lambda store it.
        Backend.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    private void toast(String s) {
        // Matches by prefix; String.valueOf turns a missing toast, which is null, into the text
        // null.
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(s));
    }

    private Intent submitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location("network");
        l.setLatitude(30.2);
        l.setLongitude(120.2);
        // An enabled network provider with a last fix, plus a geocoder reply, lets the app's
        // location client resolve ADDR.
        shadowOf(lm).setProviderEnabled("network", true);
        shadowOf(lm).setLastKnownLocation("network", l);
        Address ad = new Address(Locale.CHINA);
        ad.setAddressLine(0, ADDR);
        Object client = ((MyApplication) app).mLocationClient;
        // The geocoder sits in the client's private mGeocoder field.
        shadowOf((Geocoder) get(client, "mGeocoder")).setFromLocation(List.of(ad));
        fill();
        assertEquals("bd09ll", get(get(client, "mOption"), "coorType"));
        assertEquals(a.getString(R.string.fill_in_info), text(R.id.hean_title));
        assertEquals(TEL, text(R.id.et_phone));
        // Locating is asynchronous, so this waits until the app's static address holds the
        // geocoded line.
        Backend.waitFor(() -> ADDR.equals(MyApplication.address));
        click(R.id.edite1);
        assertEquals(ADDR, text(R.id.et_address));
        // Agreement starts unticked and each tap toggles it, as the next test shows.
        click(R.id.layout_agree);
        click(R.id.tv_make_pay);
        return next(FabuActivity.class);
    }

    @Test
    public void fillInSubmitsLocatedAddressAndPhone() throws Exception {
        submitted();
        assertEquals(TEL, Backend.state().order(102).contactTel);
        assertEquals(ADDR, Backend.state().order(102).contactAddress);
    }

    @Test
    public void submitChecksAddressPhoneAgreementInTurn() {
        fill();
        click(R.id.edite1);
        // With no address located yet, edite1 only shows a toast.
        assertEquals("正在连接定位，请再点击刷新地址", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_make_pay);
        // Checks run in order: address, then phone, then agreement, and each one stops the
        // submission with its own toast.
        assertEquals("请填写维修地址", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_address)).setText("x");
        ((TextView) a.findViewById(R.id.et_phone)).setText("");
        click(R.id.tv_make_pay);
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_phone)).setText(TEL);
        click(R.id.layout_agree);
        // Two taps leave agreement unticked.
        click(R.id.layout_agree);
        click(R.id.tv_make_pay);
        assertEquals("请勾选客户售后维修服务须知", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // No page was started and the server order still has no contact phone.
        assertNull(Backend.state().order(102).contactTel);
        click(R.id.layout_agree);
        // State 0 is what giving up leaves (see below); the server then refuses the submission and
        // the toast shows its reason.
        Backend.state().order(102).state = 0;
        click(R.id.tv_make_pay);
        toast("提交失败: 订单已撤销");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void givingUpAsksThenRevokesAndGoesHome() {
        fill();
        click(R.id.tv_quite);
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and stays on the page.
        d.findViewById(R.id.bt_concel).performClick();
        assertFalse(d.isShowing());
        click(R.id.tv_quite);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        next(FragmentMain.class);
        toast("放弃成功");
        // Giving up sets the backend order's state to 0.
        assertEquals(0, Backend.state().order(102).state);
    }

    @Test
    public void noticeOpensWebPageOrToastsServerFault() {
        fill();
        click(R.id.tv_xuzhi);
        Intent i = next(WebActivity.class);
        String url = "http://www.service.example/EMS/service/notice/repair-rules.html";
        // The URL comes from the backend's notice list.
        assertEquals(url, i.getStringExtra("url"));
        Activity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        w.findViewById(R.id.head_left).performClick();
        assertTrue(w.isFinishing());
        // An empty notice list gives a data-failure toast.
        Backend.state().notices.clear();
        click(R.id.tv_xuzhi);
        toast("获取数据失败");
        // A null list makes the backend request fail, which gives the server-fault toast with its
        // detail after the colon.
        Backend.state().notices = null;
        click(R.id.tv_xuzhi);
        toast("服务器出现故障: ");
    }

    @Test
    public void publishedGoesHomeOrToOrdersAndKeepsBackKey() throws Exception {
        Intent i = submitted();
        a = Robolectric.buildActivity(FabuActivity.class, i).setup().get();
        assertEquals("发布成功", text(R.id.hean_title));
        click(R.id.tv_app_home);
        next(FragmentMain.class);
        click(R.id.head_left);
        next(FragmentMain.class);
        click(R.id.tv_app_order);
        next(MyOrderActivity.class);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back-key press leaves the published page open.
        assertFalse(a.isFinishing());
    }
}
