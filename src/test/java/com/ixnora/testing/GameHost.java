/*
 * Test helpers that stand in for the game's host under Robolectric. They set the app's manifest
 * meta-data and SIM operator through shadows, build a started activity, and run tasks queued on
 * the main looper. await keeps running that looper until a condition holds, so answers that other
 * threads post later still get run.
 */
package com.ixnora.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The game's side in tests: its meta-data, its SIM and its activity.
 */
public final class GameHost {
    private GameHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setMetaData(Bundle metaData) {
        // Replaces the whole meta-data bundle, dropping any values set before, in the package info
        // that the shadow package manager serves to later lookups.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
    }

    public static void setSimOperator(String code) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(code);
    }

    public static Activity activity() {
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for at most five seconds (network answers come on threads). */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        // Stops as soon as done holds; on timeout it returns without failing, so the caller's own
        // assertion has to catch it.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            try {
                // The short sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
