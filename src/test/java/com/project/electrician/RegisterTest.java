/*
 * Checks Register in register mode and view mode. Register mode needs the agreement ticked and a
 * fetched SMS code, and refuses a mobile already held by user 2. On success it stores the user,
 * MyEsb.mUserBean and the login_info preference. View mode keeps fields locked until modify is
 * pressed and rejects blanks, an unknown id and a missing user. toast() reads outcomes by toast
 * prefix, and submit() reads them from the ConfirmDialog.
 */
package com.project.electrician;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.project.electrician.activity.*;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.view.ConfirmDialog;

import ems.Store;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// Customer build: Register in register and view mode against the backend stand-in.
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends RegisterScreen {
    @Test
    public void registerModeNeedsAgreementAndCodeThenSubmits() {
        Store.User u = Backend.state().user(1);
        open(true, bean(u));
        assertEquals(u.mobile, text(R.id.user_phonenumber));
        assertEquals(View.VISIBLE, v(R.id.readkonwLayout).getVisibility());
        assertEquals(View.GONE, v(R.id.verfify_content).getVisibility());
        // The reading link starts WebActivity, which must load the service notice URL built from
        // the first notice's contentUrl.
        v(R.id.reading).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://service.example/EMS/service/notice/" + Backend.state().notices.get(0).contentUrl,
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Without the agreement ticked, registering is refused.
        toast(R.id.user_register, "请阅读相关注册协议");
        v(R.id.user_readknow).performClick();
        // User 2's mobile is already taken; the second number is free.
        String taken = Backend.state().user(2).mobile, phone = "13700000003";
        set(R.id.user_phonenumber, taken);
        toast(R.id.user_get_code, "验证码获取成功");
        assertEquals(View.VISIBLE, v(R.id.verfify_content).getVisibility());
        set(R.id.user_verify, "x");
        // A wrong code is refused; the correct code for the taken number still fails registration.
        toast(R.id.user_register, "验证码错误");
        set(R.id.user_verify, Backend.state().codes.get(taken));
        set(R.id.user_company, "新公司");
        set(R.id.user_name, "王五");
        set(R.id.user_details, "新路1号");
        toast(R.id.user_register, "注册失败:");
        set(R.id.user_phonenumber, phone);
        toast(R.id.user_get_code, "验证码获取成功");
        set(R.id.user_verify, Backend.state().codes.get(phone));
        // With the free number and its code, submitting updates user 1 in Backend, MyEsb.mUserBean
        // and the stored login_info.
        Dialog d = submit(R.id.user_register);
        assertEquals(phone + "王五", u.mobile + u.name);
        assertEquals(phone + "新公司", MyEsb.mUserBean.mMobile + MyEsb.mUserBean.mCompany);
        assertTrue(a.getSharedPreferences("login_info", 0).getString("login_info", "").contains("王五"));
        d.findViewById(R.id.confirm_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewModeLocksFieldsUntilModifyAndChecksThem() {
        Store.User u = Backend.state().user(1);
        UserBean b = bean(u);
        b.mCompany = u.company;
        b.mName = u.name;
        b.mAddress = u.address;
        open(false, b);
        assertEquals(u.company + u.name + u.address, text(R.id.user_company) + text(R.id.user_name) + text(R.id.user_details));
        assertFalse(v(R.id.user_name).isEnabled());
        v(R.id.register_modify_btn).performClick();
        assertTrue(v(R.id.user_name).isEnabled());
        // Modify unlocks the editable fields, but the phone stays locked.
        assertFalse(v(R.id.user_phonenumber).isEnabled());
        set(R.id.user_details, "");
        toast(R.id.register_confirm_btn, "信息不完整");
        set(R.id.user_details, "新路2号");
        submit(R.id.register_confirm_btn);
        assertEquals("新路2号", u.address);

        // Id 99 is unknown, so confirming fails with the registration-failed prefix.
        b.mId = 99;
        open(false, b);
        toast(R.id.register_confirm_btn, "注册失败:");
        // With no user passed, every field filled still gives the invalid-id toast.
        open(false, null);
        for (int id : new int[] {R.id.user_company, R.id.user_name, R.id.user_phonenumber, R.id.user_details}) set(id, "1");
        toast(R.id.register_confirm_btn, "无效ID");
    }

    private void toast(int id, String prefix) {
        // Clearing the latest toast first means the wait below only passes on a toast raised by
        // this click.
        ShadowToast.reset();
        v(id).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    private Dialog submit(int id) {
        v(id).performClick();
        // Waits until the latest dialog is a ConfirmDialog and checks that its message is the
        // success text.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", ((TextView) d.findViewById(R.id.confirm_message)).getText().toString());
        return d;
    }
}
