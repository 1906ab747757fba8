/*
 * Configures the image loader on startup and, once initAds is called, loads a banner and an
 * interstitial ad and fetches the developer's app list in the background. The banner listener and
 * attachBannerToLayout meet through the shared bannerAdView and adContainer fields, so the banner
 * reaches the screen whichever of the two happens first. The interstitial requests a new ad each
 * time one closes, and showInterstitialAd requests a new one after a failed load. The context
 * field is overwritten by several public methods, and new ad objects are built with whichever
 * context was stored last.
 */
package com.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.support.ads.AdErrors;
import com.teddydrawingbook.android.R;
import com.utils.AppListStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AdApplication extends Application {
	/**
	 * Receives true when the banner finishes loading; it may stay null, and every call is guarded.
	 */
	AdStateListener listener;
	/**
	 * Holds the last context given to initAds, attachBannerToLayout, openDeveloperPage or rateApp;
	 * releaseBannerAd resets it to the application context.
	 */
	Context context;
	public interface AdStateListener{
		void onStateChanged(boolean visible);
	}
	public void setAdStateListener(AdStateListener listener) {
		this.listener = listener;
	}
	/**
	 * Set to true by the banner's onAdLoaded and set back to false by releaseBannerAd.
	 */
	public boolean bannerLoaded = false;
	boolean interstitialLoaded = false;
	boolean adClicked = false;
    private static String testDeviceId = "";

    private static AdView bannerAd;
    private static InterstitialAd interstitialAd;
    View bannerAdView;
    LinearLayout adContainer;
    /**
     * Filled in when the banner loads and used as its layout size in attachBannerToLayout.
     */
    int bannerWidth, bannerHeight;
    /**
     * Read from a system property with a fixed fallback; both the page opened by openDeveloperPage
     * and the page parsed by AppListFetchTask use it.
     */
    private final String playStoreUrl = System.getProperty("playStoreUrl", "https://play.google.com/store/apps/developer?id=Example+Studio");

    /**
     * Builds a smart banner with the stored context and requests it. Any exception is only
     * printed, so the caller gets no signal that loading did not start.
     */
    private void loadBannerAd(final String bannerId) {
        try {
            bannerAd = new AdView(context);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.setAdUnitId(bannerId);
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(testDeviceId).build();
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLoaded = true;
                    if(listener != null){
                        listener.onStateChanged(true);
                    }
                    bannerAdView = bannerAd;
                    // The width fills the parent, and the height is the smart banner's pixel
                    // height for the stored context.
                    bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(context);
                    // A container registered before loading finished receives the banner now;
                    // otherwise a later attachBannerToLayout call adds it.
                    if (adContainer != null) {
                        attachBannerToLayout(adContainer, context);
                    }
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failure is only logged, with no retry, so bannerLoaded stays false and no
                    // listener is called.
                    Log.e(
                            "onAdFailedToLoad",
                            String.format("onAdFailedToLoad Admob (%s)",
                                    AdErrors.getErrorReason(i)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh interstitial and replaces whatever ad object was held before.
     */
    private void loadInterstitialAd(final String interstitialId) {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialId);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e(
                            "onAdFailedToLoad",
                            String.format("onAdFailedToLoad Interstitial (%s)", AdErrors.getErrorReason(i)));
                    // Clearing the ad lets the null check in showInterstitialAd start a new
                    // request on its next call.
                    interstitialAd = null;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Load the next interstitial once this one is gone
                    interstitialAd = null;
                    loadInterstitialAd(interstitialId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(getApplicationContext());
    }

    /**
     * Runs loader threads below normal priority, keeps one size per image in memory, names disk
     * files by MD5, caps the disk cache at 50 MB and serves the newest request first. Both caches
     * are then cleared, so each start begins empty.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public void showInterstitialAd(){
        // Shows only when an ad exists and isLoaded() says so; an ad that exists but fails the
        // check is left alone for a later call.
        if(interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        // Loading is asynchronous, so an ad requested here can only be shown by a later call.
        if (interstitialAd == null) {
            loadInterstitialAd(getString(R.string.INTERSTITIAL_UNIT_ID));
        }
    }

    /**
     * The context must be stored before the loaders run, because both build their ad objects with
     * it. Each call also starts another app list fetch.
     */
    public void initAds(Context context) {
        this.context = context;
        loadBannerAd(getString(R.string.AD_UNIT_ID));
        loadInterstitialAd(getString(R.string.INTERSTITIAL_UNIT_ID));

        new AppListFetchTask().execute();
    }

    /**
     * Call this method only on the view thread
     */
    public void attachBannerToLayout(ViewGroup layout,
                                     Context context) {
        // The container is kept even when no banner exists yet, so that onAdLoaded can attach the
        // banner once it arrives. The cast requires the layout to be a LinearLayout.
        this.context = context;
        adContainer = (LinearLayout) layout;
        if (this.bannerAdView == null) {
            Log.e("setAdToLayout ", "bannerAdView null");
        } else {
            Log.e("setAdToLayout ", "bannerAdView not null");
            // A view can have only one parent, so the banner's old parent is emptied first, and
            // that also removes its other children.
            if (this.bannerAdView.getParent() != null) {
                ((ViewGroup) this.bannerAdView.getParent()).removeAllViews();
            }

            adContainer.removeAllViews();
            bannerAdView.setBackgroundResource(R.drawable.ad_bg);
            adContainer.addView(bannerAdView, new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
            adContainer.invalidate();
        }
    }

    /**
     * Resets the flags, destroys the banner and drops it, its view, the layout and the
     * caller's context, so the caller's views are not kept.
     */
    public void releaseBannerAd() {
        bannerAdView = null;
        adContainer = null;
        context = getApplicationContext();
        bannerLoaded = false;
        interstitialLoaded = false;
        adClicked = false;

        // Only the banner is destroyed; the interstitial stays, and a new banner needs another
        // initAds call.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    public void openDeveloperPage(Context context) {
        this.context = context;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playStoreUrl));
        this.context.startActivity(intent);
    }

    public void rateApp(final Context context){
        this.context = context;
        // The link is the rate_app_play string with this app's package name appended.
        String uri = context.getString(R.string.rate_app_play) + context.getPackageName();
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
        myAppLinkToMarket.setData(Uri.parse(uri));
        context.startActivity(myAppLinkToMarket);
    }

    /**
     * Reads the developer page and stores the listed app titles and package ids.
     */
    class AppListFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(playStoreUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line = "";

                // The lines are joined with no separator, so the page becomes one long string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                String htmlCont = stringBuffer.toString();
                Log.d("AdApplication","1."+ htmlCont);
                final String startKey = "<div class=\"id-card-list card-list two-cards\">";
                // The page is cut from the card list marker onward.
                String mainStr = htmlCont.substring(htmlCont.indexOf(startKey));
                Log.d("AdApplication","2."+ mainStr);
                // Dropping everything up to and including the first card marker makes split yield
                // one piece per card. For example, "X<card>A<card>B" becomes "A<card>B" and then
                // ["A", "B"].
                mainStr = mainStr.substring(mainStr.indexOf("<div class=\"card no-rationale square-cover apps small\"") + "<div class=\"card no-rationale square-cover apps small\"".length());
                Log.d("AdApplication","3."+ mainStr);
                String[] strings = mainStr.split("<div class=\"card no-rationale square-cover apps small\"");

                ArrayList<String> titleList = new ArrayList<>();
                ArrayList<String> appIdList = new ArrayList<>();
                for (String str : strings) {
                    Log.e("AdApplication","Str:"+str);
                    final String appIdKey = "data-docid=\"";
                    // The id is the text after data-docid=" up to the next quote, and the title
                    // below is found the same way after title=".
                    int appIdStartIndex = appIdKey.length() + str.indexOf(appIdKey);
                    String temp = str.substring(appIdStartIndex);
                    temp = temp.substring(0, temp.indexOf("\""));
                    String appId = temp;
                    String appTitle = str.substring(str.indexOf("title=\"") + "title=\"".length());
                    appTitle = appTitle.substring(0, appTitle.indexOf("\""));

                    Log.d("AdApplication",appTitle+": " + appId);

                    titleList.add(appTitle);
                    appIdList.add(appId);
                }
                // The two lists run in parallel, so the title at index i belongs to the id at
                // index i.
                AppListStore.getInstance(getApplicationContext()).saveApps(titleList, appIdList);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed whether parsing succeeded or not.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            Log.e("AdApplication", "doInBackground: finish");
            return null;
        }
    }
}
