/*
 * Base class for both Register tests. setUp resets Backend and clears the signed-in user, and open
 * starts Register with the register flag and an optional UserBean. The remaining helpers find,
 * read and fill views of the Activity last stored in a.
 */
package com.project.electrician;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.project.electrician.activity.Register;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.MyEsb;

import ems.Store;

import org.junit.Before;
import org.robolectric.*;

// Shared by both builds' Register tests: opens Register as the sign-in flow would and reads its views.
public abstract class RegisterScreen {
    protected Activity a;

    @Before
    public void setUp() {
        Backend.reset();
        MyEsb.mUserBean = null;
    }

    /**
     * Copies only the id and mobile; tests set any other fields themselves.
     */
    protected UserBean bean(Store.User u) {
        UserBean b = new UserBean();
        b.mId = u.id;
        b.mMobile = u.mobile;
        return b;
    }

    protected void open(boolean register, UserBean u) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Register.class).putExtra("register", register);
        // With a null user the extra is left out entirely.
        a = Robolectric.buildActivity(Register.class, u == null ? i : i.putExtra("user", u)).setup().get();
    }

    protected View v(int id) {
        return a.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    protected void set(int id, String s) {
        ((EditText) v(id)).setText(s);
    }
}
