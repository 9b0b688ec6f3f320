/*
 * Starts the WebServiceStandIn server, points the JVM's HTTP and HTTPS proxy properties at it,
 * then builds NewMainActivity through create, start, resume and visible and drains the main
 * looper. It then captures the decor view twice: as a PNG rendering, and as an indented text tree
 * written by the recursive dump helper. The proxy properties are set before the activity is built
 * so that any request the activity makes while starting is sent to that server. This test never
 * stops the server or clears the properties.
 */
package com.ixmezo.photoblender;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app on its host here, Robolectric: the web-service stand-in first (the app reaches it through the
 * JVM's proxy setting), then the launcher screen NewMainActivity. Writes a screenshot of the screen and a dump of
 * its view tree to target/start/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The returned port is the one the four proxy properties below point at, so the same
        // number must reach all of them.
        int port = webservice.WebServiceStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().visible().get();
        // Runs every task queued on the main looper, such as layout passes and posted UI work, so
        // the capture shows a settled screen; it does not wait for work on background threads.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        File out = new File("target/start");
        out.mkdirs();
        // The root has a size only after the layout above. The xhdpi qualifier is 2 px per dp, so
        // the 360x640dp screen is 720x1280 px. A root of width or height 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "home.png"))) {
            // PNG is lossless, so the quality argument of 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter dump = new PrintWriter(new File(out, "home-views.txt"))) {
            dump(root, "", dump);
        }
        System.out.println("Home screen written to " + out.getAbsolutePath() + " (stand-in server on port " + port + ")");
    }

    /**
     * Writes one line per view: indent, simple class name, id, TextView text and a hidden marker.
     * Children are indented two more spaces, so a TextView inside a FrameLayout prints as "
     * TextView id=title text="Hi"".
     */
    private static void dump(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that are not resource entries, such as ids generated at run time, make
                // getResourceEntryName throw NotFoundException, so the catch falls back to the id
                // in hex.
                id = " id=" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " id=" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
