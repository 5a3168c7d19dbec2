/*
 * Checks Register with the worker fields. Register mode refreshes the picture captcha, toggles
 * phone re-binding, and fetches an SMS code only after a correct captcha. It then loads card
 * images through ACTION_PICK results and a content provider registered under "pick", and finally
 * submits. The submit must upload both card files byte for byte and record their names on the user
 * and MyEsb.mUserBean. View mode loads stored card images by name and still rejects a blank name.
 */
package com.project.electrician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.project.electrician.activity.Register;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.utils.Code;
import com.project.electrician.view.ConfirmDialog;

import ems.Store;

import java.io.*;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

// Worker build (-Dplatform=1): captcha, phone re-bind, SMS code, picked card images and the multipart upload.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkerRegisterTest extends RegisterScreen {
    @Test
    public void registerModeCaptchaSmsPicturesAndUpload() throws Exception {
        Store.User u = Backend.state().user(2);
        open(true, bean(u));
        // Keeps the first image and code so that, after the refresh, the old code can be shown to
        // be stale.
        Bitmap old = bmp(R.id.worker_register_picverifycode);
        String oldCode = Code.getInstance().getCode();
        v(R.id.worker_register_picverifycode).performClick();
        assertFalse(old.sameAs(bmp(R.id.worker_register_picverifycode)));

        TextView rebind = (TextView) v(R.id.worker_phone_rebind);
        assertEquals(u.mobile, text(R.id.worker_phone));
        assertFalse(v(R.id.worker_phone).isEnabled());
        // Rebind unlocks the phone and shows the captcha; a second press restores the stored
        // mobile and hides it again.
        rebind.performClick();
        assertTrue(v(R.id.worker_phone).isEnabled());
        assertEquals(View.VISIBLE, v(R.id.pic_verifycode).getVisibility());
        set(R.id.worker_phone, "1");
        rebind.performClick();
        assertEquals(u.mobile, text(R.id.worker_phone));
        assertEquals(View.GONE, v(R.id.pic_verifycode).getVisibility());
        rebind.performClick();
        String phone = "13700000009";
        set(R.id.worker_phone, phone);
        toast(R.id.user_register_ok, "请阅读相关注册协议");
        v(R.id.worker_readknow).performClick();
        // Once the agreement is ticked, submitting without an SMS code fails on the code.
        toast(R.id.user_register_ok, "短信验证码不正确");
        set(R.id.worker_register_picverifyCodeEt, oldCode);
        v(R.id.worker_verifycode_pic).performClick();
        assertEquals(View.GONE, v(R.id.sms_verifycode).getVisibility());
        set(R.id.worker_register_picverifyCodeEt, Code.getInstance().getCode());
        toast(R.id.worker_verifycode_pic, "验证码获取成功");
        assertEquals(View.VISIBLE, v(R.id.sms_verifycode).getVisibility());

        ShadowContentResolver.registerProviderInternal("pick", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                c.addRow(new Object[] {u.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] sa) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
        });
        // Card images are 2000 and 1600 pixels wide; pick checks that each shows at half width.
        File card = pick(R.id.woker_idcard_pic_upload, R.id.icard_1, 2000), cert = pick(R.id.woker_register_workerid, R.id.woker_idcard_pic1, 1600);

        set(R.id.woker_verifycode, "x");
        toast(R.id.user_register_ok, "短信验证码不正确");
        set(R.id.woker_verifycode, Backend.state().codes.get(phone));
        // A correct SMS code alone is not enough; name and id card are still required.
        toast(R.id.user_register_ok, "信息不完整");
        set(R.id.worker_company, "王师傅");
        set(R.id.worker_idcard, "110101199001019999");
        v(R.id.user_register_ok).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", ((TextView) d.findViewById(R.id.confirm_message)).getText().toString());
        assertEquals(phone + "王师傅110101199001019999", u.mobile + u.name + u.userCard);
        // Backend stores uploads by the file name it put on the user, so each stored byte array
        // must equal the picked file.
        assertArrayEquals(Files.readAllBytes(card.toPath()), Backend.state().uploads.get(u.userCardImage));
        assertArrayEquals(Files.readAllBytes(cert.toPath()), Backend.state().uploads.get(u.certificateImage));
        assertEquals(u.userCardImage + u.certificateImage + phone, MyEsb.mUserBean.idcardUrl + MyEsb.mUserBean.workerCardUrl + MyEsb.mUserBean.mMobile);
    }

    @Test
    public void viewModeLoadsStoredCardsAndChecksFields() {
        Store.User u = Backend.state().user(2);
        // Stored images are 300 and 200 pixels wide, so the waited widths show that each view
        // loaded its own file.
        Backend.state().uploads.put("c.png", png(300));
        Backend.state().uploads.put("w.png", png(200));
        UserBean b = bean(u);
        b.mName = u.name;
        b.idCard = u.userCard;
        b.idcardUrl = "c.png";
        b.workerCardUrl = "w.png";
        open(false, b);
        assertEquals(u.name + u.userCard, text(R.id.worker_company) + text(R.id.worker_idcard));
        // In view mode the agreement row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, v(R.id.readkonwLayout).getVisibility());
        Backend.waitFor(() -> bmp(R.id.icard_1).getWidth() == 300 && bmp(R.id.woker_idcard_pic1).getWidth() == 200);
        set(R.id.worker_company, "");
        toast(R.id.user_register_ok, "信息不完整");
    }

    private File pick(int btn, int view, int w) throws Exception {
        File f = File.createTempFile("card", ".png");
        f.deleteOnExit();
        Files.write(f.toPath(), png(w));
        v(btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, i.getAction());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pick" + f.getPath())));
        assertEquals(f.getPath(), v(view).getTag());
        assertEquals(w / 2, bmp(view).getWidth());
        return f;
    }

    /**
     * Encodes a blank w by w/2 ARGB bitmap as PNG.
     */
    private static byte[] png(int w) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Bitmap bmp(int id) {
        return ((BitmapDrawable) ((ImageView) v(id)).getDrawable()).getBitmap();
    }

    /**
     * Unlike RegisterTest's version, this one requires the whole toast text to match.
     */
    private void toast(int id, String text) {
        ShadowToast.reset();
        v(id).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
