/*
 * Loads the page named in the intent into a WebView with JavaScript on, and hands the progress
 * indicator to VCWebViewClient. Back steps through the page history before it leaves the screen.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.belnorex.community.util.VCWebViewClient;

/**
 * Shows a web page: the toolbar title comes from extra "title", the page from extra "url".
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Kept as a field so onBackPressed can walk the page history.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearProgressIndicator pbWebLoading = findViewById(R.id.pbWebLoading);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new VCWebViewClient(this, pbWebLoading));

        String url = getIntent().getStringExtra("url");
        // Without a url extra the WebView stays empty, but the screen still opens.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the previous page and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
