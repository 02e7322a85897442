/*
 * Settings and about screen showing on/off switch images for sound and vibration, each stored
 * under a preference key (calculation_sound, calculation_shock), plus the version name followed by
 * the UMENG_CHANNEL meta-data value. initViews binds the views, registers this activity as their
 * click listener and paints each switch from its stored value. One onClick switch handles every
 * tap: a switch tap flips its preference and repaints its image, and the other views start the
 * update check, open the store listing, open the privacy screen or finish. Back-key events go to
 * DFHManager whenever its inspect call returns true.
 */
package com.cytedex.elementcalculators.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dfhjl.df.DFHManager;
import com.dotools.umlibrary.UmAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallelia.autoupdate.UpdateChecker;
import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.base.SimpleBaseActivity;
import com.cytedex.elementcalculators.util.InputUtil;
import com.cytedex.elementcalculators.util.PreferenceUtil;

@SuppressLint("Registered")
public class AboutActivity extends SimpleBaseActivity implements View.OnClickListener {

    private RelativeLayout soundLayout;

    private RelativeLayout vibrationLayout;

    private RelativeLayout updateLayout;

    private ImageView soundImage;

    private ImageView vibrationImage;

    private ImageView backImage;

    private TextView versionText;

    private TextView thumbsUpText;

    private TextView privacyText;

    private FirebaseAnalytics analytics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        soundLayout = findViewById(R.id.about_sound_layout);
        vibrationLayout = findViewById(R.id.about_shock_layout);
        soundImage = findViewById(R.id.about_sound_img);
        vibrationImage = findViewById(R.id.about_shock_img);
        backImage = findViewById(R.id.about_back_img);
        updateLayout = findViewById(R.id.about_update_layout);
        thumbsUpText = findViewById(R.id.thumbs_up);
        privacyText = findViewById(R.id.privacy);
        versionText = findViewById(R.id.version_text);
        soundLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        thumbsUpText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        // Defaults to true when the key is absent, so sound starts on; toggleSetting must use the
        // same default or the first tap would not flip what is shown.
        boolean openSound = (boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_sound", true);
        if (openSound) {
            soundImage.setBackgroundResource(R.mipmap.switchopen_bg);
        } else {
            soundImage.setBackgroundResource(R.mipmap.switchclose_bg);
        }
        // Vibration defaults to off when the key has never been written.
        boolean openVibration = (boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_shock", false);
        if (openVibration) {
            vibrationImage.setBackgroundResource(R.mipmap.switchopen_bg);
        } else {
            vibrationImage.setBackgroundResource(R.mipmap.switchclose_bg);
        }
        updateLayout.setVisibility(View.VISIBLE);

        PackageManager pm = getPackageManager();
        PackageInfo pi;
        // Stays empty, and the version text is left unchanged, if the package lookup throws.
        String version = "";
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            String channel = InputUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
            channel = "  " + channel;
            // Example: versionName 1.2 and channel abc give the text "1.2  abc", with two spaces
            // between them.
            version = version +channel;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_sound_layout:
                toggleSetting("calculation_sound", true);
                break;
            case R.id.about_shock_layout:
                toggleSetting("calculation_shock", false);
                break;
            case R.id.about_update_layout:
                checkForUpdates();
                break;
            case R.id.thumbs_up:
                // The tap is logged under the same event name to both UmAnalytics and Firebase
                // before leaving the screen; the Firebase event carries an empty bundle.
                UmAnalytics.INSTANCE.onEvent(getApplicationContext(), "thumbs_up");
                Bundle bundle = new Bundle();
                analytics.logEvent("thumbs_up", bundle);
                // The market: scheme needs an installed store app to handle it; without one
                // startActivity throws ActivityNotFoundException, which is caught here, so the tap
                // does nothing.
                try {
                    String url = "market://details?id=" + AboutActivity.this.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.privacy:
                startActivity(new Intent(AboutActivity.this, PrivacyActivity.class));
                break;
            case R.id.about_back_img:
                finish();
                break;
        }
    }

    /**
     * Flips the boolean stored under key and repaints the matching switch image. isSound both
     * picks the image and supplies the default for a missing key, so it must be true only for the
     * sound key.
     */
    private void toggleSetting(String key, boolean isSound) {
        // Same default as used when the switch is first shown: sound on, vibration off
        boolean isOpen = (boolean) PreferenceUtil.getPreference(getApplicationContext(), key, isSound);
        if (isOpen) {
            PreferenceUtil.putPreference(getApplicationContext(), key, false);
            if (isSound) {
                soundImage.setBackgroundResource(R.mipmap.switchclose_bg);
            } else {
                vibrationImage.setBackgroundResource(R.mipmap.switchclose_bg);
            }
        } else {
            PreferenceUtil.putPreference(getApplicationContext(), key, true);
            if (isSound) {
                soundImage.setBackgroundResource(R.mipmap.switchopen_bg);
            } else {
                vibrationImage.setBackgroundResource(R.mipmap.switchopen_bg);
            }
        }
    }

    /**
     * Sets pre-download on the AutoUpdater through UpdateChecker, then asks it to check for an
     * update for this activity.
     */
    private void checkForUpdates() {
        UpdateChecker checker = new UpdateChecker();
        checker.checkUpdate(AboutActivity.this, true);
        checker.checkUpdateManually(AboutActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmAnalytics.INSTANCE.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmAnalytics.INSTANCE.onPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While DFHManager.inspect returns true, a back key-down is consumed so the default back
        // handling never starts; the matching key-up below passes the event to DFHManager.
        if (keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()) {
            // DFHManager's return value decides whether the key-up counts as handled.
            return DFHManager.onBackPress();
        }
        return super.onKeyUp(keyCode, event);
    }
}
