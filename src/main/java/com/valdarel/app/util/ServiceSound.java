/*
 * Plays one raw audio resource as a started Android service that cannot be bound. The player is
 * created once in onCreate, started on each start request, and stopped and released in onDestroy.
 */
package com.valdarel.app.util;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.valdarel.app.R;

/**
 * objPlayer is shared by every method below, so any method that uses it must run after onCreate.
 */
public class ServiceSound extends Service {

    private MediaPlayer objPlayer;
    private final String LOG = getClass().getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG, "onCreate()");
        objPlayer = MediaPlayer.create(this, R.raw.bismillah);
    }

    @Override
    public int onStartCommand(Intent objIntent, int intFlags, int intStartId) {
        objPlayer.start();
        Log.d(LOG, "onStartCommand()");

        if (!objPlayer.isLooping()) {
            Log.d(LOG, "onStartCommand() - Problem in Playing Audio");
        }

        // START_STICKY asks the system to recreate the service after it kills it, which plays the
        // audio again.
        return START_STICKY;
    }

    /**
     * onStop and onPause are plain methods, not Service callbacks, so they run only when called
     * directly.
     */
    public void onStop() {
        Log.d(LOG, "onStop()");
        objPlayer.stop();
        objPlayer.release();

    }

    public void onPause() {
        Log.d(LOG, "onPause()");
        objPlayer.stop();
        objPlayer.release();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG, "onDestroy()");
        objPlayer.stop();
        objPlayer.release();
    }

    /**
     * Returning null refuses binding, so the service only works through startService.
     */
    @Override
    public IBinder onBind(Intent objIndent) {
        Log.d(LOG, "onBind()");
        return null;
    }

}
