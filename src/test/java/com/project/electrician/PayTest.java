/*
 * Tests paying order 103 from its quote screen. payIntent opens FeedbackActivity and presses pay,
 * and pay opens PayOnlineActivity and waits for its SIGN. Each test then picks WeChat or Alipay,
 * presses bt_go_pay and follows the started Intents into WXPayEntryActivity or PayStateActivity.
 * PayTask.setAnswer sets the Alipay reply, and tearDown puts back code 6001, which is the first
 * answer the Alipay test expects.
 */
package com.project.electrician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.bean.PayResult;
import com.project.electrician.ui.activity.MyOrderActivity;
import com.project.electrician.ui.activity.OrderDetail.FeedbackActivity;
import com.project.electrician.ui.activity.PayOnlineActivity;
import com.project.electrician.ui.activity.PayStateActivity;
import com.project.electrician.wxapi.WXPayEntryActivity;

import ems.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// Payment: paying a quoted order online (WeChat / Alipay stand-ins) and the pay result screens.
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Taken from Backend in setUp and read back after each action, so the state, payType and price
     * checks see what the screens wrote.
     */
    private Store.Order order;
    /**
     * Set by payIntent; the WeChat success test expects it to be finishing at the end.
     */
    private Activity feedback;

    @Before
    public void setUp() {
        Backend.reset();
        order = Backend.state().order(103);
        // A price of 12.5 shows up as "12.50" in the sign and as 1250 fen in the WeChat log.
        order.feedback.price = 12.5;
    }

    @After
    public void tearDown() {
        PayTask.setAnswer("6001", "用户中途取消");
        Backend.reset();
    }

    @Test
    public void weChatPayIsAnsweredUnpaid() {
        PayOnlineActivity pay = pay(payIntent());
        assertTrue(pay.SIGN.contains("out_trade_no=\"EMS2024050303\"") && pay.SIGN.contains("total_fee=\"12.50\""));
        pay.findViewById(R.id.bt_go_pay).performClick();
        Intent i = next();
        assertEquals(WXPayEntryActivity.class.getName(), i.getComponent().getClassName());
        // The WeChat request logs its fee in fen: 12.5 × 100 = 1250.
        assertTrue(lastWepay().contains("\"totalFee\":1250"));
        // Started from the pay button's own Intent, the entry toasts failure and finishes, and the
        // order stays in state 2.
        Activity entry = open(i);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(2, order.state);
    }

    @Test
    public void weChatPriceInFenAndInterfaceError() {
        // A price extra of "30" overrides the fee and becomes 3000 fen.
        PayOnlineActivity pay = pay(payIntent().putExtra("price", "30"));
        pay.findViewById(R.id.bt_go_pay).performClick();
        next();
        assertTrue(lastWepay().contains("\"totalFee\":3000"));
        // After the record's order number changes, the next press toasts the interface error and
        // starts nothing.
        order.orderNo = "gone";
        pay.findViewById(R.id.bt_go_pay).performClick();
        toast("接口有问题");
        // Read directly rather than through next(), which waits for an Intent to appear.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alipayUnpaidPendingOrSubmitFailed() {
        PayOnlineActivity pay = pay(payIntent());
        // Selecting the Alipay layout routes bt_go_pay to PayTask; code 6001 gives the cancel
        // toast and 8000 the pending one.
        pay.findViewById(R.id.layout_pay_zfb).performClick();
        pay.findViewById(R.id.bt_go_pay).performClick();
        toast("取消支付");
        PayTask.setAnswer("8000", "");
        pay.findViewById(R.id.bt_go_pay).performClick();
        toast("支付结果确认中");
        PayTask.setAnswer("9000", "");
        // Code 9000 with the order list nulled makes the commit fail, so nothing starts and the
        // order stays in state 2.
        Backend.state().orders = null;
        pay.findViewById(R.id.bt_go_pay).performClick();
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败: "));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, order.state);
    }

    @Test
    public void alipayPaidCommitsAndShowsPayState() {
        PayOnlineActivity pay = pay(payIntent());
        // Blanks the stored phone after the pay Intent was built; assertPaid expects the commit to
        // write the number back from that Intent's extras.
        order.contactTel = "";
        pay.findViewById(R.id.layout_pay_zfb).performClick();
        PayTask.setAnswer("9000", "");
        pay.findViewById(R.id.bt_go_pay).performClick();
        Intent i = next();
        assertEquals("1", i.getStringExtra("payType"));
        assertPaid();
        Activity st = open(i);
        assertEquals("支付成功", text(st, R.id.hean_title));
        assertEquals(View.VISIBLE, st.findViewById(R.id.layout_success).getVisibility());
        assertEquals("支付宝支付", text(st, R.id.tv_pay_type));
        assertEquals("EMS2024050303", text(st, R.id.tv_order_num));
        // The pay time must match a yyyy-MM-dd HH:mm shape.
        assertTrue(text(st, R.id.tv_pay_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        st.findViewById(R.id.tv_app_home).performClick();
        assertEquals(FragmentMain.class.getName(), next().getComponent().getClassName());
        st.findViewById(R.id.tv_app_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
        back(st);
    }

    @Test
    public void weChatPaidCommitsAndEntryNavigates() {
        Activity pay = pay(payIntent());
        // Builds a WeChat reply with command type 5 and error code 0, which the entry must treat
        // as a paid order.
        Intent paid = new Intent(pay, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
        Activity entry = open(paid);
        Intent i = next();
        assertEquals(PayStateActivity.class.getName(), i.getComponent().getClassName());
        assertPaid();
        Activity st = open(i);
        assertEquals("微信支付", text(st, R.id.tv_pay_type));
        // The same Intent with state false must show the failure title and layout.
        Activity failed = open(new Intent(i).putExtra("state", false));
        assertEquals("支付失败", text(failed, R.id.hean_title));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_pay_failed).getVisibility());
        assertEquals("支付成功", text(entry, R.id.hean_title));
        back(entry);
        // The entry consumes the home key.
        assertTrue(entry.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(0, KeyEvent.KEYCODE_HOME)));
        entry.findViewById(R.id.tv_app_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(entry.isFinishing());
        entry.findViewById(R.id.tv_app_home).performClick();
        assertEquals(FragmentMain.class.getName(), next().getComponent().getClassName());
        // Once the entry navigates, every earlier screen in the flow must be finishing.
        for (Activity a : new Activity[] {feedback, pay, st, failed}) assertTrue(a.isFinishing());
    }

    @Test
    public void payResultParsesAlipayAnswer() {
        // Each value is read from inside the braces after its key, regardless of key order; empty
        // braces give "" and a missing key gives null.
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("处理成功", r.getMemo());
        assertEquals("partner=\"2088\"&success=\"true\"", r.getResult());
        r = new PayResult("memo={};resultStatus={6001}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("", r.getMemo());
        assertNull(r.getResult());
    }

    private Intent payIntent() {
        // Round-trips the record through Gson to get an OrderBean with the same fields.
        OrderBean bean = new Gson().fromJson(new Gson().toJson(order), OrderBean.class);
        feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent().putExtra("OrderBean", bean)).setup().get();
        feedback.findViewById(R.id.bt_pay).performClick();
        return next();
    }

    private PayOnlineActivity pay(Intent i) {
        PayOnlineActivity pay = open(i);
        // SIGN starts empty and fills asynchronously; tests read it only after this wait.
        Backend.waitFor(() -> !pay.SIGN.isEmpty());
        return pay;
    }

    private void assertPaid() {
        assertEquals(3, order.state);
        assertEquals("1", order.payType);
        assertEquals(12.5, order.price, 0);
        assertEquals("13800000001", order.contactTel);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next() {
        // The one-element array lets the lambda store the Intent it polled.
        Intent[] r = {null};
        // Polls the application's started-Intent queue, so Intents started from any Activity are
        // caught.
        Backend.waitFor(() -> (r[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return r[0];
    }

    private static void toast(String s) {
        Backend.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the newest message logged under the "Wepay" tag; it fails if nothing was logged.
     */
    private static String lastWepay() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Wepay");
        return logs.get(logs.size() - 1).msg;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends a full back press as down then up; the screen must not finish.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
    }
}
