package com.project.electrician.fw;

import android.content.Context;
import android.widget.Toast;

import com.project.electrician.bean.UserBean;

// App-wide state: the application context and the logged-in user.
public class MyEsb {
    public static Context Ctx;
    public static UserBean mUserBean;

    public static class MyMsg {
        public static void showToast(String msg) {
            Toast.makeText(Ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
