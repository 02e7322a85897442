/*
 * Shows a splash image chosen by the user's country, then opens MainActivity and finishes itself
 * once a countdown on a Timer runs out. The back key is consumed for as long as this screen shows,
 * and onDestroy cancels the timer so no ticks run after it.
 */
package com.cytedex.elementcalculators.activity;

import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dfhjl.df.DFHManager;
import com.dotools.umlibrary.stats.StatsAgent;
import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.base.SimpleBaseActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends SimpleBaseActivity {
    private RelativeLayout container;
    private ImageView splashImg;
    private Timer timer = new Timer();
    /**
     * The task runs at once and then every 1000 ms. The first run turns 2 into 1, and the second,
     * about a second later, reaches 0 and opens the main screen.
     */
    private int countdown = 2;
    // Ticks once per second and opens the main screen when the countdown reaches zero
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            countdown--;

            // Only the exact value 0 opens MainActivity. This runs on the Timer's own thread, not
            // the UI thread.
            if(countdown == 0){
                countdown = 0;
                openMainActivity();
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.container);
        splashImg = findViewById(R.id.splash_img);

        String countryCode;
        Locale locale = null;
        // From Android N the first locale of the user's list is used, otherwise the default
        // locale. Country code CN selects one image and any other code the other.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            locale = LocaleList.getDefault().get(0);
        }else{
            locale = Locale.getDefault();
        }

        countryCode = locale.getCountry();

        if(countryCode.equals("CN")){
            splashImg.setImageResource(R.drawable.ch_splash_bg);
        }else {
            splashImg.setImageResource(R.drawable.es_splash_bg);
        }
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return true;
        }
        // A back key down is consumed here whatever DFHManager reports, so the splash cannot be
        // left before the countdown ends.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openMainActivity(){
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops the countdown if the activity goes away early. It also stops
        // further ticks once openMainActivity has finished the activity.
        timer.cancel();
        countdownTask.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return DFHManager.onBackPress();
        }

        return super.onKeyUp(keyCode, event);
    }
}
