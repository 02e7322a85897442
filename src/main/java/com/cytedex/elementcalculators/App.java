/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and configures
 * the UmAnalytics library there with logging off and the normal scenario type.
 */
package com.cytedex.elementcalculators;

import android.app.Application;

import com.dotools.umlibrary.UmAnalytics;
import com.umeng.analytics.MobclickAgent;

public class App extends Application {

    /**
     * Null until onCreate has run; getInstance returns this value as is.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UmAnalytics.INSTANCE.init(this);
        UmAnalytics.INSTANCE.setLogEnabled(false);
        UmAnalytics.INSTANCE.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
