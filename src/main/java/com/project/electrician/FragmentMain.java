/*
 * Starts the app's main screen by inflating activity_main. On a fresh start only, it puts a
 * UserFragment into main_container.
 */
package com.project.electrician;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.project.electrician.fragment.UserFragment;

public class FragmentMain extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is skipped when restoring, because the fragment manager re-attaches the saved
        // fragment itself and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new UserFragment()).commit();
        }
    }
}
