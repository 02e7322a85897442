/*
 * Robolectric tests for the About screen. One checks that tapping the sound and shock rows swaps
 * each switch image and stores the flipped setting. The other checks the version label, the rating
 * intent, the page the privacy screen loads, and that each back image finishes its screen.
 */
package com.cytedex.elementcalculators.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Compares resource ids rather than pixels, using the shadow's record of which resource the
     * background drawable was created from.
     */
    private static int image(AboutActivity about, int id) {
        return shadowOf(((ImageView) about.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipImageAndSetting() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Defaults on a fresh screen: sound starts on and shock starts off.
        assertEquals(R.mipmap.switchopen_bg, image(about, R.id.about_sound_img));
        assertEquals(R.mipmap.switchclose_bg, image(about, R.id.about_shock_img));

        about.findViewById(R.id.about_sound_layout).performClick();
        about.findViewById(R.id.about_shock_layout).performClick();
        assertEquals(R.mipmap.switchclose_bg, image(about, R.id.about_sound_img));
        assertEquals(R.mipmap.switchopen_bg, image(about, R.id.about_shock_img));
        // Each default argument is the opposite of the expected value, so the assertion fails if
        // the click never wrote the key.
        assertEquals(false, PreferenceUtil.getPreference(about, "calculation_sound", true));
        assertEquals(true, PreferenceUtil.getPreference(about, "calculation_shock", false));
    }

    @Test
    public void versionRatePrivacyAndBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0  official", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_update_layout).getVisibility());

        about.findViewById(R.id.thumbs_up).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call after the privacy
        // click sees only that click's intent.
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.cytedex.elementcalculators", rate.getDataString());

        about.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Builds the privacy screen from the intent About sent, so it receives whatever extras
        // About attached.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("http://policy.example/privacy-policy/", shadowOf(webView).getLastLoadedUrl());
        page.findViewById(R.id.privacy_back_img).performClick();
        assertTrue(page.isFinishing());

        about.findViewById(R.id.about_back_img).performClick();
        assertTrue(about.isFinishing());
    }
}
