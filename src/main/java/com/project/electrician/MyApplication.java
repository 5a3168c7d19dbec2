/*
 * Sets up app-wide services at process start: it publishes the application context to MyEsb.Ctx,
 * initialises the image loader and creates one location client. The client's listener stores each
 * fix's address text in a static field. Activity lifecycle callbacks register every created
 * activity with AppManager and remove it on destroy. When the activity named through
 * SetLocationMainActivity is destroyed, the location client is stopped and the reference cleared.
 */
package com.project.electrician;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.utils.AppManager;

public class MyApplication extends Application {

    /**
     * This is the latest address text from a location fix. It stays null until the first fix and
     * is overwritten by each later one.
     */
    public static String address;
    public LocationClient mLocationClient;
    /**
     * This is the activity that owns location updates, compared by identity on each activity
     * destroy.
     */
    private Activity mLocationActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is assigned first so later users of MyEsb.Ctx, such as CourseBll's request
        // queue and MyMsg toasts, get the application context.
        MyEsb.Ctx = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                address = location.getAddrStr();
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
                // the activity that started locating no longer needs it
                if (activity == mLocationActivity) {
                    mLocationClient.stop();
                    mLocationActivity = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Only one activity is remembered, so a later call replaces the earlier one.
     */
    public void SetLocationMainActivity(Activity activity) {
        mLocationActivity = activity;
    }
}
