/*
 * Drives the backgrounds picker through the local WebServiceStandIn server: the category list, the
 * staggered browse grid with its paging, the full-size preview, and the result chain back into the
 * editor MainActivity. Robolectric does not launch the activities that are started, so each screen
 * is built from the intent the previous one started, and results are passed back by hand with
 * receiveResult. Network work runs off the main thread, so waitFor alternates main-looper time
 * with real sleeps until a condition holds. The server starts once for the class; the proxy and
 * the LayoutConfig statics are reset around every test because some tests change them.
 */
package com.quareto.backgroundsystem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.demo.view.TabHost;
import com.ixmezo.photoblender.MainActivity;
import com.ixmezo.photoblender.R;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import common.LayoutConfig;
import brarora.ViewIds;
import webservice.BackgroundsService;
import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsPickerTest {

    /**
     * Sent as the "packageName" extra, and expected back on every intent the picker starts.
     */
    static final String PACKAGE = "com.ixmezo.photoblender";
    /**
     * Only the http proxy properties are set in this class, so requests to this host reach the
     * local server only because the URLs use plain http.
     */
    static final String IMAGES = "http://backgrounds.example" + BackgroundsService.PATH + "images/";
    /**
     * Shared between the class-level start and the per-test proxy setup.
     */
    static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        port = WebServiceStandIn.start(0);
    }

    @AfterClass
    public static void stopStandIn() {
        WebServiceStandIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void proxyToStandIn() {
        // Set again before each test because aFailedLoadShowsTheErrorLine points the proxy at a
        // closed port.
        proxyTo(port);
    }

    @After
    public void restoreConfig() {
        // Puts back the two fonts, swapped by the font test, and previewEnabled, set to false by
        // the online-button test, so that test order does not matter. previewEnabled is set
        // through reflection because only a getter is used here.
        LayoutConfig.setTitleFont("PICOWA__.ttf");
        LayoutConfig.setTextFont("kalinga.ttf");
        ReflectionHelpers.setStaticField(LayoutConfig.class, "previewEnabled", true);
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 20 ms of looper time plus 20 ms of real sleep, about 8 seconds of
        // real time, before it gives up.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so callbacks posted by the finishing work run
        // before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue("timed out", done.getAsBoolean());
    }

    static void tap(RecyclerView list, int position) {
        // The position must already be laid out; otherwise findViewByPosition returns null and the
        // next line throws.
        View child = list.getLayoutManager().findViewByPosition(position);
        // The child's left and top are relative to the list, which matches the coordinates
        // dispatchTouchEvent expects on the list itself. The tap lands in the child's centre.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, so it reads as a short tap rather than a
        // long press. The idle then runs the click handling that was posted to the looper.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity activity) {
        // Takes the first view with this id in depth-first order. List items reuse the id, so this
        // returns the status line only while that view comes before the list in the tree.
        return ((TextView) activity.findViewById(ViewIds.text)).getText().toString();
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(ViewIds.list);
    }

    static int itemCount(Activity activity) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        // Gives 0 until the adapter is attached, so waitFor can poll safely before the load has
        // finished.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static CategoriesActivity categories() throws InterruptedException {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent().putExtra("packageName", PACKAGE)).setup().get();
        // Waits for laid-out children as well as adapter items, because tap and findViewByPosition
        // need real views, not only data.
        waitFor(() -> itemCount(activity) > 0 && list(activity).getChildCount() > 0);
        return activity;
    }

    static BrowseBackgroundsActivity browse(String category) throws InterruptedException {
        BrowseBackgroundsActivity activity = Robolectric.buildActivity(BrowseBackgroundsActivity.class,
                new Intent().putExtra("DisplayCategoryName", category).putExtra("packageName", PACKAGE)).setup().get();
        waitFor(() -> itemCount(activity) > 0 && list(activity).getChildCount() > 0);
        return activity;
    }

    static float ratio(View view) {
        // Height over width. A 640-wide, 427-high item gives 0.667, and a 640x960 item gives 1.5.
        return (float) view.getLayoutParams().height / view.getLayoutParams().width;
    }

    @Test
    public void categoriesAreListedWithThumbnailsAndATapOpensOne() throws Exception {
        CategoriesActivity activity = categories();

        assertEquals(BackgroundsService.CATEGORIES.length, itemCount(activity));
        View first = list(activity).getLayoutManager().findViewByPosition(0);
        assertEquals("Nature", ((TextView) first.findViewById(ViewIds.text)).getText().toString());
        waitFor(() -> ((ImageView) first.findViewById(ViewIds.image)).getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(ViewIds.progress).getVisibility());

        tap(list(activity), 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BrowseBackgroundsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("City Lights", started.intent.getStringExtra("DisplayCategoryName"));
        assertEquals(PACKAGE, started.intent.getStringExtra("packageName"));
        // The category screen starts the browse screen for a result with request code 999, and the
        // result comes back to it later in pickThroughTheScreens.
        assertEquals(999, started.requestCode);
    }

    @Test
    public void aFailedLoadShowsTheErrorLine() throws Exception {
        int closedPort;
        // Opening a socket on port 0 and closing it at once leaves a free port with nothing
        // listening, so every proxied request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxyTo(closedPort);
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent().putExtra("packageName", PACKAGE)).setup().get();

        // The progress view is hidden whether the load succeeds or fails, so it serves as the sign
        // that loading is done in both cases.
        waitFor(() -> activity.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        // The error line begins with the failure's simple class name; the assertion message prints
        // the whole line if it does not match.
        assertTrue(text(activity), text(activity).startsWith("Could not load: NoConnectionError."));
        assertEquals(0, itemCount(activity));
    }

    @Test
    public void backgroundsFillAStaggeredGridSizedFromTheirRatiosAndPageOnScroll() throws Exception {
        BrowseBackgroundsActivity activity = browse("City Lights");

        assertEquals("City Lights", ((TextView) activity.findViewById(ViewIds.title)).getText().toString());
        // The first page holds 150 backgrounds. The second and last page adds 10, for the 160
        // awaited below.
        assertEquals(150, itemCount(activity));
        RecyclerView.LayoutManager layout = list(activity).getLayoutManager();
        // Each grid cell's height comes from its image's ratio: item 0 is 640x427 and item 1 is
        // 640x960.
        assertEquals(427f / 640, ratio(layout.findViewByPosition(0)), 0.01f);
        assertEquals(960f / 640, ratio(layout.findViewByPosition(1)), 0.01f);

        // a scroll that reaches the end loads the second (last) page
        list(activity).scrollToPosition(149);
        // Lets the jump to the last item lay out first, so the smooth scroll that follows starts
        // at the end of the list and triggers loading of the next page.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        list(activity).smoothScrollBy(0, 100);
        waitFor(() -> itemCount(activity) == 160);
        assertEquals(" ", text(activity));
    }

    @Test
    public void pickingOpensThePreviewAndDoneReturnsTheImagePath() throws Exception {
        BrowseBackgroundsActivity browse = browse("Nature");
        tap(list(browse), 0);

        ShadowActivity.IntentForResult started = shadowOf(browse).getNextStartedActivityForResult();
        assertEquals(DisplayImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The preview receives the full-size image URL, not the thumbnail. Its ratio, 427 / 640,
        // is passed ahead so the preview can be sized before the download.
        assertEquals(IMAGES + "0/0.png", started.intent.getStringExtra("largeImageUrl"));
        assertEquals(427f / 640, started.intent.getFloatExtra("largeImageRatio", 0), 0.001f);

        DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class, started.intent).setup().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) preview.findViewById(ViewIds.image);
        waitFor(() -> preview.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        // The full image is 1280 pixels wide, twice the 640 of the grid thumbnail.
        assertEquals(1280, image.getSWidth());

        preview.findViewById(ViewIds.doneButton).performClick();
        // Done finishes the preview with the same URL it opened, which is the path handed back up
        // the chain.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(IMAGES + "0/0.png", shadowOf(preview).getResultIntent().getStringExtra("ImagePath"));
    }

    @Test
    public void aPreviewThatFailsToDownloadShowsTheErrorAndNoDone() throws Exception {
        DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class,
                new Intent().putExtra("largeImageUrl", IMAGES + "0/99.png").putExtra("largeImageRatio", 1.5f)).setup().get();

        waitFor(() -> preview.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, preview.findViewById(ViewIds.doneButton).getVisibility());
        assertEquals(View.GONE, preview.findViewById(ViewIds.image).getVisibility());
        assertTrue(text(preview), text(preview).startsWith("Could not load: FileNotFoundException."));
    }

    /** Runs the three screens from the intent MainActivity started, tapping the first category and the given background. */
    static Intent pickThroughTheScreens(Intent opened, int position) throws InterruptedException {
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, opened).setup().get();
        waitFor(() -> itemCount(categories) > 0 && list(categories).getChildCount() > 0);
        tap(list(categories), 0);
        ShadowActivity.IntentForResult toBrowse = shadowOf(categories).getNextStartedActivityForResult();
        BrowseBackgroundsActivity browse = Robolectric.buildActivity(BrowseBackgroundsActivity.class, toBrowse.intent).setup().get();
        waitFor(() -> itemCount(browse) > 0 && list(browse).getChildCount() > 0);
        tap(list(browse), position);
        ShadowActivity.IntentForResult toPreview = shadowOf(browse).getNextStartedActivityForResult();
        // The browse screen opens the preview only when LayoutConfig.isPreviewEnabled() is true;
        // otherwise it finishes at once with the picked path.
        assertEquals(LayoutConfig.isPreviewEnabled(), toPreview != null);
        if (toPreview != null) {
            DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class, toPreview.intent).setup().get();
            waitFor(() -> preview.findViewById(ViewIds.progress).getVisibility() == View.GONE);
            preview.findViewById(ViewIds.doneButton).performClick();
            // Hands the preview's result to the browse screen, which then finishes itself with its
            // own result.
            shadowOf(browse).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        }
        assertTrue(browse.isFinishing());
        // The result climbs the chain by hand in the same way, from the browse screen to the
        // category screen, which must then finish with RESULT_OK.
        shadowOf(categories).receiveResult(toBrowse.intent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        return shadowOf(categories).getResultIntent();
    }

    static MainActivity editor() {
        // commit writes the value synchronously, so it is stored before MainActivity reads it in
        // onCreate during setup().
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("tut", 5).commit();
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void thePicturesTabPicksTheCanvasPhotoThroughThePreview() throws Exception {
        MainActivity editor = editor();
        ((TabHost) editor.findViewById(R.id.finalhost)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CategoriesActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Each way into the picker has its own request code: 7 for the pictures tab and 8 for the
        // online button, checked in the next test.
        assertEquals(7, picker.requestCode);

        Intent picked = pickThroughTheScreens(picker.intent, 0);
        assertEquals(IMAGES + "0/0.png", picked.getStringExtra("ImagePath"));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        ImageView photo = editor.findViewById(R.id.imageview);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The full image is 1280x854, so the loaded bitmap's width over height must be about
        // 1.499, whatever its scaled pixel size.
        assertEquals(1280f / 854, (float) bitmap.getWidth() / bitmap.getHeight(), 0.01f);
    }

    @Test
    public void theOnlineButtonAddsALayerWithoutThePreview() throws Exception {
        // With the preview off, pickThroughTheScreens expects the browse screen to finish without
        // starting DisplayImageActivity.
        ReflectionHelpers.setStaticField(LayoutConfig.class, "previewEnabled", false);
        MainActivity editor = editor();
        editor.findViewById(R.id.new_pic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.online_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8, picker.requestCode);
        assertEquals(PACKAGE, picker.intent.getStringExtra("packageName"));

        Intent picked = pickThroughTheScreens(picker.intent, 1);
        assertEquals(IMAGES + "0/1.png", picked.getStringExtra("ImagePath"));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        RelativeLayout layers = editor.findViewById(R.id.layersLayout);
        // Picking through the online button adds exactly one child to the layers layout, rather
        // than replacing the canvas photo.
        waitFor(() -> layers.getChildCount() == 1);
    }

    @Test
    public void theModuleTextViewsUseTheFontsSetThroughLayoutConfig() throws Exception {
        // The fonts are set the opposite way round to the values restored after each test, so
        // passing shows that the setters take effect.
        LayoutConfig.setTitleFont("kalinga.ttf");
        LayoutConfig.setTextFont("PICOWA__.ttf");
        CategoriesActivity activity = categories();

        TextView title = (TextView) list(activity).getLayoutManager().findViewByPosition(0).findViewById(ViewIds.text);
        // The title font goes to the list item text, and the text font below goes to the status
        // line.
        assertEquals("kalinga.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        TextView status = (TextView) activity.findViewById(ViewIds.text);
        assertEquals("PICOWA__.ttf", shadowOf(status.getTypeface()).getFontDescription().getFamilyName());
    }
}
