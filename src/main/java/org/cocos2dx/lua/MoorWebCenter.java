/*
 * Loads the page from the launching intent into a custom web view with JavaScript enabled, and
 * finishes the activity when the back label is tapped.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.talnelia.base.proj.R;

/**
 * The contact page: shows the url given as extra "OpenUrl"; tv_back closes it.
 */
public class MoorWebCenter extends Activity {
    private static final String TAG = "MoorWebCenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moor_web);

        final MyWebView webView = (MyWebView) findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setListener(new MyWebView.WebViewDisplayListener() {
            @Override
            public void display() {
                // Marks the view as rendered when its listener fires display(); apart from that,
                // only a log line is written.
                webView.setRendered(true);
                Log.v(TAG, "contact page rendered");
            }
        });
        webView.loadUrl(getIntent().getStringExtra("OpenUrl"));

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
