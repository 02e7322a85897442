/*
 * Shows a web page in a WebView, loaded once when the views are set up, with a back image that
 * finishes the activity.
 */
package com.cytedex.elementcalculators.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dfhjl.df.DFHManager;
import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.base.SimpleBaseActivity;

public class PrivacyActivity extends SimpleBaseActivity {
    private WebView webView = null;
    private ImageView backImg = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webview);
        backImg = findViewById(R.id.privacy_back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String url = "http://policy.example/privacy-policy/";
        webView.loadUrl(url);
    }

    /**
     * While DFHManager.inspect() is true, the back key's down event is consumed and its up event
     * returns DFHManager.onBackPress(). In every other case the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return DFHManager.onBackPress();
        }
        return super.onKeyUp(keyCode, event);
    }
}
