/*
 * Builds activities for the tests after registering the Picasso content provider, sets them up
 * fully, polls the main looper until a condition holds, and opens the app's private preferences by
 * name.
 */
package app.vpn.worldwide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part that Robolectric leaves out: the manifest's provider, and waiting for work. */
final class Host {
    private Host() {
    }

    static <T extends Activity> ActivityController<T> build(Class<T> activity, Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class, "app.vpn.worldwide.com.squareup.picasso");
        return Robolectric.buildActivity(activity, intent);
    }

    static <T extends Activity> T start(Class<T> activity) {
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is returned.
        return build(activity, null).setup().get();
    }

    /** Runs the main looper until done holds, while background threads post to it. */
    static void settle(BooleanSupplier done) {
        // Polls in 10 ms steps for up to 10 s; each round first runs the tasks due on the main
        // looper, so a condition that already holds returns after one idle.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // Checks once more after the deadline, so a result that lands at the last moment still
        // passes.
        assertTrue("still waiting after 10 s", done.getAsBoolean());
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
