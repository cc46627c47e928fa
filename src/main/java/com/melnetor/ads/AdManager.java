/*
 * Tracks ad placements by id in two static sparse maps that every caller shares. loadAd records
 * the Activity and the load time, and isAdReady and isAdExpired read that time. show binds the
 * house ad's three strings into the holder, wires its click to the listener and reports the load.
 * release forgets both entries. A placement must be loaded before show, or show binds nothing and
 * reports failure, to a LoadListener only. A later loadAd for the same id replaces the earlier
 * Activity and time.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.view.View;

import com.solmevia.photo.R;
import com.ufotosoft.ad.nativead.NativeAdViewHolder;

/**
 * The app's ad placements, keyed by placement id. A load fills the placement with the house ad
 * of the ad SDK stand-in; show binds it into a holder's views and reports it to the listener.
 */
public class AdManager {
    /** A loaded ad is shown for an hour, then it counts as expired. */
    private static final long EXPIRY_MS = 60 * 60 * 1000L;

    /**
     * Keyed by placement id; holding a key is what makes a placement ready, whatever its age.
     */
    private static final SparseLongArray loadTimes = new SparseLongArray();
    /**
     * The Activity each placement was loaded with; show reads the house ad strings through it, and
     * it is held until release.
     */
    private static final SparseArray<Activity> loaders = new SparseArray<Activity>();

    public interface AdListener {
        void onAdLoaded();

        void onAdClicked();
    }

    /** A listener that only cares whether the ad came: a failed load is reported as onFailed. */
    public static abstract class LoadListener implements AdListener {
        public abstract void onLoaded();

        public abstract void onFailed();

        @Override
        public void onAdLoaded() {
            onLoaded();
        }

        @Override
        public void onAdClicked() {
        }
    }

    public static void loadAd(Activity activity, int placement) {
        loaders.put(placement, activity);
        // elapsedRealtime counts on through deep sleep and ignores wall-clock changes, so the age
        // measured later stays correct.
        loadTimes.put(placement, SystemClock.elapsedRealtime());
    }

    public static boolean isAdReady(int placement) {
        return loadTimes.indexOfKey(placement) >= 0;
    }

    public static boolean isAdExpired(int placement) {
        // Example: loaded at 1,000 ms and checked at 3,601,001 ms, the age 3,600,001 is above
        // EXPIRY_MS (3,600,000), so the ad is expired. A placement that was never loaded is never
        // expired.
        return isAdReady(placement) && SystemClock.elapsedRealtime() - loadTimes.get(placement) > EXPIRY_MS;
    }

    public static void show(int placement, NativeAdViewHolder holder, final AdListener listener) {
        Activity activity = loaders.get(placement);
        // An expired placement still passes this check, since only loadAd and release change
        // readiness.
        if (activity == null || !isAdReady(placement)) {
            // A plain AdListener has no failure callback, so it hears nothing here.
            if (listener instanceof LoadListener) {
                ((LoadListener) listener).onFailed();
            }
            return;
        }
        holder.bind(activity.getString(R.string.house_ad_title), activity.getString(R.string.house_ad_text),
                activity.getString(R.string.house_ad_action), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
        listener.onAdLoaded();
    }

    public static void release(int placement) {
        // Both entries go, so the placement stops being ready and its Activity is no longer held.
        loadTimes.delete(placement);
        loaders.remove(placement);
    }
}
