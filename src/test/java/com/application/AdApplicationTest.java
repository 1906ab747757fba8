package com.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stubs.DeveloperPageServer;
import com.support.ads.AdErrors;
import com.sun.net.httpserver.HttpServer;
import com.teddydrawingbook.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

// The host creates the application lazily, so app() can point playStoreUrl at the stand-in first.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdApplicationTest {
    private static HttpServer server;

    @BeforeClass
    public static void startDeveloperPages() throws Exception {
        // Port 0 lets the system pick a free port, and pageOf reads the one actually bound; the
        // data file path is relative to the test run's working directory.
        server = DeveloperPageServer.start(0, Paths.get("stubs/developer-apps.tsv"));
    }

    @AfterClass
    public static void stopDeveloperPages() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private static String pageOf(String developerId) {
        // The id goes in unencoded, so the server's URLDecoder reads "Example+Studio" with a space
        // in place of the plus.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/developer?id=" + developerId;
    }

    private static AdApplication app(String developerId) {
        // The property must be set before getApplication(), since the application reads it when
        // first built.
        System.setProperty("playStoreUrl", pageOf(developerId));
        return (AdApplication) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Returns the app list stored once the fetches started so far have ended.
    private static String storedApps(AdApplication app) throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in submission order, so this empty task
        // ends only after every fetch queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // The timeout turns a hung fetch into a TimeoutException instead of a stuck run.
        done.get(20, TimeUnit.SECONDS);
        // Mode 0 is MODE_PRIVATE; a key never written reads as null, which gives "null null".
        return app.getSharedPreferences("app_list", 0).getString("titles", null) + " "
                + app.getSharedPreferences("app_list", 0).getString("appIds", null);
    }

    @Test
    public void startFromManifestInitialisesImageLoader() {
        app("Nobody");
        // Nothing but taking the application has run, so its start-up alone must set up the
        // ImageLoader.
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void bannerLoadsIntoLayoutHandedOverBefore() {
        AdApplication app = app("Nobody");
        boolean[] heard = {false};
        app.setAdStateListener(visible -> heard[0] = visible);
        app.initAds(app);
        LinearLayout layout = new LinearLayout(app);
        app.attachBannerToLayout(layout, app);
        // The layout is handed over while the banner's load answer is still queued, so nothing is
        // attached yet.
        assertEquals(0, layout.getChildCount());

        // Delivering the load answer must attach the banner to the layout given earlier and tell
        // the listener it is visible.
        idle();
        View banner = layout.getChildAt(0);
        assertEquals(R.drawable.ad_bg, shadowOf(banner.getBackground()).getCreatedFromResId());
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(app), banner.getLayoutParams().height);
        assertTrue(heard[0]);
        assertTrue(app.bannerLoaded);
    }

    @Test
    public void interstitialShowsAndLoadsTheNextOnceClosed() {
        AdApplication app = app("Nobody");
        app.initAds(app);
        idle();
        // The first load was delivered by idle(), so show() logs once under the InterstitialAd tag
        // and queues the close.
        app.showInterstitialAd();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // Delivering the close must start the next load, and this same idle() delivers it, so the
        // second show() logs again.
        idle();
        app.showInterstitialAd();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void releasedBannerIsNotAttachedAgain() {
        AdApplication app = app("Nobody");
        app.initAds(app);
        idle();
        // Releasing after the banner loaded must drop it, so a later attach adds no child and
        // bannerLoaded reads false.
        app.releaseBannerAd();
        LinearLayout layout = new LinearLayout(app);
        app.attachBannerToLayout(layout, app);
        assertEquals(0, layout.getChildCount());
        assertFalse(app.bannerLoaded);
    }

    @Test
    public void developerPageOpens() {
        AdApplication app = app("Example+Studio");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.openDeveloperPage(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent must carry the page URL from the property unchanged, plus sign included.
        assertEquals(pageOf("Example+Studio"), intent.getDataString());
    }

    @Test
    public void ratePageOpensForThisPackage() {
        AdApplication app = app("Nobody");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.rateApp(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The rate link uses the market scheme with the activity's package name, not the property
        // URL.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void listedAppsAreStoredInOrder() throws Exception {
        AdApplication app = app("Example+Studio");
        app.initAds(app);
        // Titles and package ids must keep the order of the server's cards, which follows the data
        // file's lines.
        assertEquals("[\"Paint Box\",\"Jigsaw Puzzles\",\"Piano Kids\"] "
                + "[\"com.example.studio.paint\",\"com.example.studio.puzzle\",\"com.example.studio.music\"]",
                storedApps(app));
    }

    @Test
    public void developerWithoutPageStoresNothing() throws Exception {
        AdApplication app = app("Nobody");
        app.initAds(app);
        // No line matches this developer, so the server answers 404 and the fetch must save
        // neither key.
        assertEquals("null null", storedApps(app));
    }

    @Test
    public void loadErrorsHaveReadableReasons() {
        assertEquals("Internal error", AdErrors.getErrorReason(0));
        assertEquals("Invalid request", AdErrors.getErrorReason(1));
        assertEquals("Network error", AdErrors.getErrorReason(2));
        assertEquals("No fill", AdErrors.getErrorReason(3));
        assertEquals("Unknown error 9", AdErrors.getErrorReason(9));
    }
}
