/*
 * Starts the app the way a launcher would: it asks the PackageManager for the package's launch
 * Intent and builds that Activity. The Activity must be FragmentMain, and its news list must fill
 * from Backend. Backend.start runs before the test instead of reset. NATIVE graphics mode lets the
 * decor view really draw, and its pixels are saved to target/home.png.
 */
package com.project.electrician;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: the manifest's launcher Intent opens the home with the backend's news; a PNG of it goes to target/.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void launcherOpensHomeWithNews() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.project.electrician");
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(FragmentMain.class, home.getClass());
        final ListView list = (ListView) home.findViewById(R.id.content_view);
        // News loads asynchronously, so the test waits until the list holds every Backend news
        // item.
        Backend.waitFor(() -> list.getCount() == Backend.state().news.size());
        // Row 0 must show the last Backend news item, so the list is in reverse Backend order.
        assertEquals(Backend.state().news.get(list.getCount() - 1).title, ((com.project.electrician.bizentity.InfoPojo) list.getItemAtPosition(0)).title);

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists after setup().
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
