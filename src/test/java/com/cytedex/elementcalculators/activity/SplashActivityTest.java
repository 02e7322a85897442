/*
 * Tests the splash screen. The manifest's launcher resolves to it, and it shows a locale-dependent
 * image, read back as the drawable's resource id. A back press during the splash is consumed, and
 * the splash still finishes and starts the main screen. tearDown restores the default locale that
 * one test changes.
 */
package com.cytedex.elementcalculators.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cytedex.elementcalculators.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static com.cytedex.elementcalculators.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Compares resource ids rather than pixels, using the resource the ImageView's drawable was
     * created from.
     */
    private static int splashImage(SplashActivity splash) {
        ImageView image = splash.findViewById(R.id.splash_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsSplashThenOpensMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(R.drawable.es_splash_bg, splashImage(splash));

        // onKeyDown returns true, meaning the back press is consumed instead of closing the app.
        // waitFor then idles the looper until the splash finishes, and the main screen is the
        // activity it started.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chinaGetsItsOwnSplashImage() {
        // The image is picked from the default locale at creation, so the locale must be set
        // before the activity is built.
        Locale.setDefault(Locale.CHINA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(R.drawable.ch_splash_bg, splashImage(splash));
    }
}
