/*
 * Drives the order screens through Robolectric. Each test opens MyOrderActivity, clicks a tab to
 * get its list and clicks a row. It then builds whatever Activity that click started and checks
 * texts, visibility, toasts and the Backend state the screen changed. setUp resets Backend and
 * installs a UserBean with id 1 in MyEsb.mUserBean, and tearDown clears it again. The helpers
 * chain: open calls myOrders and list, next reads the Intent a click recorded, and start builds
 * the Activity that Intent names.
 */
package com.project.electrician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.*;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.ui.activity.*;
import com.project.electrician.ui.activity.OrderDetail.*;
import com.project.electrician.utils.Contant;
import com.project.electrician.utils.TimeUtils;
import com.project.electrician.view.RatingBar;

import ems.Store;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.stream.Collectors;

// Orders: my orders tabs and lists, submitted / quoted / completed screens, detail with photos and media, the player.
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Before
    public void setUp() {
        // Resetting before every test keeps changes such as a nulled order list or a cancelled
        // order from leaking into the next test.
        Backend.reset();
        // The user id must be 1, because the expected rows in the tab test keep only orders whose
        // user.id is 1.
        MyEsb.mUserBean = new UserBean();
        MyEsb.mUserBean.mId = 1;
    }

    @After
    public void tearDown() {
        MyEsb.mUserBean = null;
    }

    @Test
    public void myOrdersTabsListOrdersByStateAndOpenScreens() {
        // Adds a state-1 order owned by user 2, so the first tab's expected list proves that other
        // users' orders are left out.
        Backend.state().orders.add(new Gson().fromJson("{id:900,orderNo:'X',state:1,user:{id:2}}", Store.Order.class));
        FragmentActivity a = myOrders();
        // Class-name endings by tab index: tab t's row click must start a class whose name ends
        // with screens[t] + "Activity". The dotted entry pins tab 2 to
        // ui.activity.OrderDetailActivity.
        String[] screens = "Commit Feedback ui.activity.OrderDetail Completed".split(" ");
        for (int t = 0; t < 4; t++) {
            // Tabs are 0-based and order states 1-based, so tab t lists the orders with state t +
            // 1.
            int s = t + 1;
            // Each tab title is three characters long, so substring(3 * t, 3 * t + 3) cuts title t
            // out of the joined string; for t = 2 that is characters 6 to 8.
            assertEquals("已提交已反馈派单中已完成".substring(3 * t, 3 * t + 3), ((TextView) ((ViewGroup) a.findViewById(R.id.tl_3)).getChildAt(t)).getText());
            ListView l = list(a, t);
            assertEquals(t, ((ViewPager) a.findViewById(R.id.vp_order)).getCurrentItem());
            // Tab 0 is already current after setup, so only switching to another tab is expected
            // to toast its position.
            if (t > 0) assertEquals("onTabSelect&position--->" + t, toast());
            List<String> rows = new ArrayList<>();
            for (int p = 0; p < l.getChildCount(); p++) rows.add(text(l.getChildAt(p), R.id.tv_order_num));
            // The laid-out rows must equal, in Backend order, the Backend orders with this state
            // and user 1, each shown with the order-number prefix.
            assertEquals(Backend.state().orders.stream().filter(o -> o.state == s && o.user.id == 1)
                    .map(o -> "订单号:" + o.orderNo).collect(Collectors.toList()), rows);
            View row = l.getChildAt(0);
            // The price view is hidden on tab 0 and shown on every other tab.
            assertEquals(t == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_price).getVisibility());
            // On the state-2 tab the first row joins content, a yuan price with two decimals and
            // the formatted update time.
            if (s == 2) assertEquals("更换漏电保护器 ¥120.50 状态更新时间:" + TimeUtils.getUpdateTime(1715061600000L), text(row, R.id.tv_content)
                    + " " + text(row, R.id.tv_price) + " " + text(row, R.id.tv_update_time));
            l.performItemClick(row, 0, 0);
            Intent i = next(a);
            assertTrue(i.getComponent().getClassName().endsWith(screens[t] + "Activity"));
            // The started Intent carries the clicked row's OrderBean under the extra that order()
            // reads.
            assertEquals(((OrderBean) l.getItemAtPosition(0)).getId(), order(i).getId());
        }
    }

    @Test
    public void commitShowsOpensDetailCancelsOnOk() throws Exception {
        // Order 101 is found on tab 0; its five text fields are compared as one string joined by
        // "|".
        Activity c = start(open(0, 101));
        assertEquals("订单号：EMS2024050101|订单提交时间：" + TimeUtils.getUpdateTime(1714870800000L) + "|一级分类：插座|二级分类：无电|客厅插座没电",
                texts(c, R.id.tv_order_no, R.id.tv_order_time, R.id.tv_category_one, R.id.tv_category_two, R.id.tv_describetion));
        c.findViewById(R.id.bt_detail_order).performClick();
        Intent d = next(c);
        assertEquals(OrderDetailActivity.class.getName(), d.getComponent().getClassName());
        assertEquals(101, order(d).getId());
        // A first cancel press answered with dialog_cancel must close the dialog and start
        // nothing.
        c.findViewById(R.id.bt_cancel_order).performClick();
        Dialog g = ShadowDialog.getLatestDialog();
        g.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(g.isShowing());
        assertNull(next(c));
        c.findViewById(R.id.bt_cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The cancel request finishes asynchronously, so the test waits for the Activity to finish
        // before checking the toast, state 0 and the return to MyOrderActivity.
        Backend.waitFor(c::isFinishing);
        assertEquals("订单已撤销", toast());
        assertEquals(0, Backend.state().order(101).state);
        assertEquals(MyOrderActivity.class.getName(), next(c).getComponent().getClassName());
    }

    @Test
    public void feedbackPaysOnlineOrOffline() throws Exception {
        // Order 103 is on tab 1; its fix time, address, fee and description are checked together.
        Activity f = start(open(1, 103));
        assertEquals("2024-05-08 14:00|滨江路8号|120.5|更换漏电保护器",
                texts(f, R.id.tv_fix_time, R.id.tv_fix_address, R.id.tv_fix_fee, R.id.tv_describetion));
        // With the default online choice, pressing pay starts PayOnlineActivity with every extra
        // as a string, including payType 1.
        f.findViewById(R.id.bt_pay).performClick();
        Intent p = next(f);
        assertEquals(PayOnlineActivity.class.getName(), p.getComponent().getClassName());
        String x = "";
        for (String k : "payType id orderNo contactTel contactAddress price".split(" ")) x += p.getStringExtra(k) + " ";
        assertEquals("1 103 EMS2024050303 13800000001 滨江路8号 120.5 ", x);
        // Choosing offline makes bt_pay submit to the backend instead of starting another screen.
        f.findViewById(R.id.iv_pay_offline).performClick();
        // With the order list nulled the submit fails, so the screen must toast the error prefix
        // and stay open.
        Backend.state().orders = null;
        f.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> String.valueOf(toast()).startsWith("提交失败: "));
        assertFalse(f.isFinishing());
        // The reset restores the orders so the retry succeeds and leaves order 103 in state 3 with
        // payType 0.
        Backend.reset();
        f.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(f::isFinishing);
        assertEquals("您将在线下进行支付！", toast());
        Store.Order o = Backend.state().order(103);
        assertEquals("3 0", o.state + " " + o.payType);
    }

    @Test
    public void completedRatingLockedOrPosted() throws Exception {
        // Order 105 already has a rating: the stars load to four, the comment fills and is
        // disabled, the commit button is gone, and tapping a star changes nothing.
        Activity c = start(open(3, 105));
        RatingBar r = c.findViewById(R.id.ratingbar);
        EditText e = c.findViewById(R.id.edt_comments);
        Backend.waitFor(() -> stars(r) == 4);
        assertEquals("师傅准时，干活利索", e.getText().toString());
        assertFalse(e.isEnabled());
        assertEquals(View.GONE, c.findViewById(R.id.bt_comments_commit).getVisibility());
        r.getChildAt(0).performClick();
        assertEquals(4, stars(r));

        // Order 106 has no rating, so committing an empty comment is refused before anything is
        // sent.
        Activity n = start(open(3, 106));
        Button b = n.findViewById(R.id.bt_comments_commit);
        EditText e2 = n.findViewById(R.id.edt_comments);
        b.performClick();
        assertEquals("评价内容不可为空！", toast());
        ((RatingBar) n.findViewById(R.id.ratingbar)).getChildAt(2).performClick();
        e2.setText("很好");
        b.performClick();
        Backend.waitFor(() -> "评价成功".equals(toast()));
        // The newest stored rating must carry order 106, score 3 and the text; afterwards both the
        // input and the button are locked.
        Store.Rating last = Backend.state().ratings.get(Backend.state().ratings.size() - 1);
        assertEquals("106 3 很好", last.orderId + " " + last.score + " " + last.description);
        assertFalse(e2.isEnabled() || b.isClickable());
    }

    @Test
    public void detailPhotosAndMissingParts() throws Exception {
        // Two state-3 orders with four and seven image names and no second category, description,
        // video or voice.
        seed(901, "a;b;c;d");
        seed(902, "a;b;c;d;e;f;g");
        Activity d = start(open(2, 901));
        assertEquals("订单号：N901|一级分类：照明|二级分类：", texts(d, R.id.tv_order_no, R.id.tv_category_one, R.id.tv_category_two));
        // vis gives one visibility digit per view, 8 for GONE and 0 for VISIBLE, so "8008" means
        // the description and the third photo row are hidden while the first two rows show.
        assertEquals("8008", vis(d, R.id.layout_describetion, R.id.ll_pic1, R.id.ll_pic2, R.id.ll_pic3));
        // With four images, the fifth slot gets no click listener.
        assertFalse(d.findViewById(R.id.iv_pic5).hasOnClickListeners());
        // Order 901 has no video or voice, so tapping either one only toasts that the path is
        // invalid.
        d.findViewById(R.id.iv_tianjia).performClick();
        assertEquals("视频路径无效，无法查看", toast());
        d.findViewById(R.id.fl_voice).performClick();
        assertEquals("语音路径无效，无法查看", toast());
        // Tapping the fourth photo opens the viewer at index 3 with every image name prefixed by
        // Contant.BASE_IMAGE.
        d.findViewById(R.id.iv_pic4).performClick();
        Intent i = next(d);
        assertEquals(3, i.getIntExtra("current_item", -1));
        String m = Contant.BASE_IMAGE;
        assertEquals(Arrays.asList(m + "a", m + "b", m + "c", m + "d"), i.getStringArrayListExtra("photos"));
        Activity p = start(i);
        // The viewer title shows the 1-based position over the count: index 3 of 4 reads 4/4, and
        // paging to item 1 reads 2/4.
        assertEquals("4/4", texts(p, R.id.hean_title));
        ((ViewPager) p.findViewById(R.id.vp_photos)).setCurrentItem(1);
        assertEquals("2/4", texts(p, R.id.hean_title));

        Activity s = start(open(2, 902));
        assertEquals("8008", vis(s, R.id.layout_describetion, R.id.ll_pic1, R.id.ll_pic2, R.id.ll_pic3));
        s.findViewById(R.id.iv_pic6).performClick();
        // With seven images, the sixth slot opens the viewer with all seven paths.
        assertEquals(7, next(s).getStringArrayListExtra("photos").size());
    }

    @Test
    public void detailMediaAndPlayer() throws Exception {
        // Registers an 8-pixel-wide frame and a 12500 ms duration for order 104's video, and 3200
        // ms for its audio, so the retriever and MediaPlayer shadows can answer for them.
        String v = Contant.BASE_VIDEO + "v104.mp4", au = Contant.BASE_AUDIO + "a104.wav";
        ShadowMediaMetadataRetriever.addFrame(v, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(v, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(au)),
                new ShadowMediaPlayer.MediaInfo(3200, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v), new ShadowMediaPlayer.MediaInfo(12500, 0));
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, open(2, 104)).setup();
        Activity d = c.get();
        // Durations show in whole seconds: 12500 ms reads "12 s" and 3200 ms reads "3 s".
        Backend.waitFor(() -> texts(d, R.id.tv_video_timelength).equals("12 s"));
        assertEquals(8, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_tianjia)).getDrawable()).getBitmap().getWidth());
        assertEquals("3 s", texts(d, R.id.tv_voice_timelength));
        d.findViewById(R.id.fl_voice).performClick();
        assertEquals("开始播放音频", toast());
        // The field named player is read by reflection to check the playback state directly.
        MediaPlayer m = ReflectionHelpers.getField(d, "player");
        assertTrue(m.isPlaying());
        // EMULATE makes calls in an invalid player state behave as on a device instead of
        // throwing, so the pause and resume below can run.
        shadowOf(m).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pausing and resuming the Activity must stop the audio; the next tap starts it again.
        c.pause().resume();
        assertFalse(m.isPlaying());
        d.findViewById(R.id.fl_voice).performClick();
        assertTrue(m.isPlaying());
        d.findViewById(R.id.iv_tianjia).performClick();
        Intent i = next(d);
        assertEquals(v, i.getStringExtra("path_video"));

        Activity p = start(i);
        JCVideoPlayer j = p.findViewById(R.id.videocontroller1);
        assertEquals("快修宝故障语音", text(j, fm.jiecao.jcvideoplayer_lib.R.id.title));
        // The thumbnail and the playing state arrive asynchronously, so both are waited for.
        Backend.waitFor(() -> j.ivThumb.getDrawable() != null);
        j.findViewById(fm.jiecao.jcvideoplayer_lib.R.id.start).performClick();
        Backend.waitFor(() -> j.CURRENT_STATE == JCVideoPlayer.CURRENT_STATE_PLAYING);
        p.findViewById(R.id.head_left).performClick();
        assertTrue(p.isFinishing());
    }

    /**
     * Adds a state-3 order (tab 2) for user 1 with the given ";"-separated image names and a first
     * fault category; its orderNo is "N" plus the id.
     */
    private static void seed(int id, String image) {
        Backend.state().orders.add(new Gson().fromJson("{id:" + id + ",orderNo:'N" + id + "',state:3,image:'" + image
                + "',faultType1:{name:'照明'},user:{id:1}}", Store.Order.class));
    }

    private static FragmentActivity myOrders() {
        // setup() takes the Activity through create, start and resume, so the tab strip and pager
        // exist.
        return Robolectric.buildActivity(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
    }

    /**
     * Clicks the tab header, then finds that page's fragment by the tag FragmentPagerAdapter
     * gives, "android:switcher:<pager id>:<position>".
     */
    private static ListView list(FragmentActivity a, int tab) {
        ((ViewGroup) a.findViewById(R.id.tl_3)).getChildAt(tab).performClick();
        ListView l = (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order + ":" + tab)
                .getView().findViewById(R.id.lv_orders);
        // Waits until the list has data and every item is laid out, so getChildAt(p) matches
        // adapter position p.
        Backend.waitFor(() -> l.getCount() > 0 && l.getChildCount() == l.getCount());
        return l;
    }

    /**
     * Clicks each row whose OrderBean has the id and returns the first Intent started; with no
     * match, next gives null.
     */
    private static Intent open(int tab, int id) {
        FragmentActivity a = myOrders();
        ListView l = list(a, tab);
        for (int p = 0; p < l.getCount(); p++)
            if (((OrderBean) l.getItemAtPosition(p)).getId() == id) l.performItemClick(l.getChildAt(p), p, p);
        return next(a);
    }

    private static <T extends Activity> T start(Intent i) throws Exception {
        // The class comes from the Intent's component, so a wrong target fails with
        // ClassNotFoundException.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest started Intent not yet read, or null, so each call
        // consumes one.
        return shadowOf(a).getNextStartedActivity();
    }

    private static OrderBean order(Intent i) {
        return (OrderBean) i.getSerializableExtra("OrderBean");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looks each id up from the decor view and joins the texts with "|", so one assertion covers
     * several fields.
     */
    private static String texts(Activity a, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> text(a.getWindow().getDecorView(), id)).collect(Collectors.joining("|"));
    }

    private static String vis(Activity a, int... ids) {
        // Concatenates the visibility values with no separator, e.g. GONE, VISIBLE, VISIBLE, GONE
        // gives "8008".
        return Arrays.stream(ids).mapToObj(id -> "" + a.findViewById(id).getVisibility()).collect(Collectors.joining());
    }

    /**
     * Counts the children whose drawable was created from R.drawable.star_on.
     */
    private static int stars(RatingBar r) {
        int n = 0;
        for (int i = 0; i < r.getChildCount(); i++)
            if (shadowOf(((ImageView) r.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_on) n++;
        return n;
    }
}
