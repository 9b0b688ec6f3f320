/*
 * Checks that ImageLoader.loadImageResized first puts an AnimationDrawable in the view and, once
 * the download finishes, switches it to FIT_XY with layout params resized to the image's aspect
 * ratio. The WebServiceStandIn server runs once for the class, with the JVM HTTP and HTTPS proxy
 * properties aimed at it. Afterwards the server is stopped and the properties are cleared, so
 * later test classes do not inherit the route.
 */
package com.quareto.backgroundsystem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import brarora.ImageLoader;
import webservice.BackgroundsService;
import webservice.WebServiceStandIn;

/** brarora.ImageLoader's resized load (the post photos), against the stand-in's images. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsImageLoaderTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 is passed in and the returned port is used, so the proxy always targets the port
        // that was actually opened.
        int port = WebServiceStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopStandIn() {
        WebServiceStandIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void aResizedLoadShowsTheLoadingAnimationThenFitsTheViewToTheImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 300));

        // image 1 of a category is 640x960
        ImageLoader.loadImageResized("http://backgrounds.example" + BackgroundsService.PATH + "images/0/1_640.png", view, context, 300, 0);
        // The loading animation is checked right after the call, before any looper time passes, so
        // it must be set on the calling thread.
        assertTrue(view.getDrawable() instanceof AnimationDrawable);

        // Polls at most 300 times, for about 6 seconds of real time. idleFor runs main-thread
        // callbacks, and the real sleep gives the download threads time to progress. The loop
        // stops as soon as the scale type changes.
        for (int i = 0; i < 300 && view.getScaleType() != ImageView.ScaleType.FIT_XY; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
        assertEquals(300, view.getLayoutParams().width);
        // The width stays at the 300 given to the view, and the height follows the image: 300 *
        // 960 / 640 = 450. The delta of 2 allows for rounding.
        assertEquals(450, view.getLayoutParams().height, 2);
    }
}
