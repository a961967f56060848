/*
 * Runs forecast refreshes on a single background worker and stops each start once its work is
 * done. Two process-wide static collections are shared by every start: the registered city codes
 * and the codes queued since the last run. Every access goes through synchronized static methods,
 * so callers on any thread see one consistent state. A start with the update-all action refreshes
 * everything through ForecastProvider. Any other start drains the queue and refreshes each queued
 * city in turn, logging and skipping a city whose source can't be parsed.
 */
package com.dorletec.launcher.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches forecasts off the main thread: those requested since the last run, or, with the
 * UPDATE_ALL action, every stored city's.
 */
public class ForecastService extends Service {
    private static final String TAG = "ForecastService";
    public static final String ACTION_UPDATE_ALL = "com.calvafen.weather.UPDATE_ALL";

    /**
     * Kept in insertion order; registerCityCode refuses a code already present, so the list holds
     * no duplicates.
     */
    private static final ArrayList<String> sCityCodes = new ArrayList<String>();
    /**
     * A LinkedHashSet drops a repeated request but keeps first-request order, so requests for A,
     * B, A give one run over A then B.
     */
    private static final LinkedHashSet<String> sRequested = new LinkedHashSet<String>();
    /**
     * With one thread, runs never overlap: a second start waits for the first to finish, and its
     * takeRequested sees only codes queued since.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    /** Loads the registered cities from the stored forecasts. */
    public static synchronized void initCityCode(Context context) {
        // Clearing first makes a reload replace the list instead of appending a second copy of
        // every code.
        sCityCodes.clear();
        sCityCodes.addAll(ForecastProvider.getAllCityCodes(context));
    }

    public static synchronized boolean isCityCodesEmpty() {
        return sCityCodes.isEmpty();
    }

    public static synchronized boolean isContains(String code) {
        return sCityCodes.contains(code);
    }

    public static synchronized void registerCityCode(String code) {
        if (!sCityCodes.contains(code)) {
            sCityCodes.add(code);
        }
    }

    public static synchronized void removeCityCode(String code) {
        sCityCodes.remove(code);
    }

    /** Queues the city for the next run. */
    public static synchronized void requestUpdate(String code) {
        sRequested.add(code);
    }

    /**
     * Copying and clearing under the same class lock means a code queued during a run isn't lost;
     * it simply lands in the next snapshot.
     */
    private static synchronized ArrayList<String> takeRequested() {
        ArrayList<String> codes = new ArrayList<String>(sRequested);
        sRequested.clear();
        return codes;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent counts as an ordinary run over the queued cities.
        final boolean all = intent != null && ACTION_UPDATE_ALL.equals(intent.getAction());
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (all) {
                    ForecastProvider.updateAllForecasts(ForecastService.this);
                } else {
                    for (String code : takeRequested()) {
                        try {
                            ForecastProvider.updateForecasts(ForecastService.this, code);
                        } catch (WebServiceHelper.SourceParseException e) {
                            Log.w(TAG, "No forecast for " + code, e);
                        }
                    }
                }
                // Stopping by startId leaves the service running if a newer start arrived
                // meanwhile, since only the latest id stops it.
                stopSelf(startId);
            }
        });
        // Not sticky: a killed process isn't restarted, and the queue lives only in memory, so
        // codes queued then must be requested again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
