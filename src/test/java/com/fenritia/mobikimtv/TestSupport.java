/*
 * Helpers shared by the Robolectric tests. startServer and serveSeries set up the ContentServer
 * and its routes. waitFor keeps stepping the main looper until a condition holds or 20 seconds
 * pass. nextStarted builds on waitFor to catch the next screen an activity starts, and texts
 * gathers the visible text of a view tree for assertions.
 */
package com.fenritia.mobikimtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the content servers' stand-in, and the host's part
 * of running screens (let background work finish, follow the screen the app asks for next).
 */
public final class TestSupport {

    public static void startServer() {
        // The data directory comes from the "stubs.data" system property, with "stubs/data" as the
        // default. Port 80 is the default port of the plain http URLs the tests use.
        ContentServer.start(new File(System.getProperty("stubs.data", "stubs/data")), 80);
    }

    /** Points every series feed the app reads at the given data file ("series.json" as shipped). */
    public static void serveSeries(String file) {
        // All four feed keys point at the same file, so whichever feed the app reads gets the same
        // data.
        for (String feed : new String[]{"content.example/series", "catalog.example/series", "series.example/list", "series-feed.example/list"})
            ContentServer.routes.setProperty(feed, file);
    }

    /** Runs the main looper, background tasks included, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 20000 ms from the first call; the loop checks the clock before each
        // round.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper clock on by 50 ms so that delayed and posted work, including
            // results handed back from background threads, runs before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try {
                // A real pause gives background threads time to finish and post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Times out with false. Some callers wrap this in assertTrue and others just carry on.
        return false;
    }

    /** The next screen the activity starts, waiting for its background work. */
    public static Intent nextStarted(Activity activity) {
        // A one-slot array, because the lambda cannot assign a local variable. The result stays
        // null if nothing starts within the timeout. getNextStartedActivity also removes the
        // intent it returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is GONE or INVISIBLE adds nothing, and neither do its children, so hidden
        // screens never add text.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Skips empty text. The walk is depth first, so a group's own text comes before its
        // children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
