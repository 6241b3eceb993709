/*
 * Launches the app the way a launcher intent would, finding its launcher activity through the
 * package manager, waits until the loading bar is no longer visible and prints the screen's title,
 * country, city and switch state. It asserts nothing and only reports.
 */
package app.vpn.worldwide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints its main screen.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the launcher intent reads the manifest, so this follows whichever activity is
        // declared as the launcher.
        ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(context, launcher.name);
        Activity main = Host.build(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();
        ProgressBar loading = main.findViewById(R.id.tprogress2);
        // Not visible covers both INVISIBLE and GONE; settle fails the run after 10 s if the bar
        // stays up.
        Host.settle(() -> loading.getVisibility() != View.VISIBLE);
        SwitchCompat connect = main.findViewById(R.id.conSwitch);
        System.out.println("Started " + launcher.name + " (" + main.getTitle() + ")");
        System.out.println("Country: " + ((TextView) main.findViewById(R.id.npais)).getText());
        System.out.println("City: " + ((TextView) main.findViewById(R.id.nciudad)).getText());
        System.out.println("Connect switch: " + (connect.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", " + (connect.isChecked() ? "on" : "off"));
    }
}
