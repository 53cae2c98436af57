package com.valrorel.app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.SplashActivity;
import com.valrorel.backend.Backend;
import com.valrorel.host.DeviceKeyStore;

import java.io.FileReader;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: starts the backend stand-in (seeded from the file named by the first argument,
 * if any), then the app from its launcher activity under Robolectric, follows the screens it opens
 * and prints the one it reaches, with its visible texts.
 */
public class Launch {

    public static void main(String[] args) {
        // Retrofit then hands replies to the main looper, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("launch.seed", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            String seed = System.getProperty("launch.seed");
            DeviceKeyStore.install();
            Backend backend = Backend.start(URI.create(AppConfig.PRODUCTION_URL).getPort(), seed.isEmpty() ? null : new FileReader(seed));
            try {
                Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
                for (Intent next = settle(screen); next != null && next.getComponent() != null; next = settle(screen)) {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
                System.out.println("Screen: " + screen.getClass().getName());
                print(screen.getWindow().getDecorView());
            } finally {
                backend.stop();
            }
        }

        /** Runs the main looper past the screen's delays and its replies; the next screen it opened, if any. */
        private static Intent settle(Activity screen) throws InterruptedException {
            for (int step = 0; step < 50; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            return shadowOf(screen).getNextStartedActivity();
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
