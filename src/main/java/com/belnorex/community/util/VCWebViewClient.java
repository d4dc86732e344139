/*
 * Drives an optional progress indicator from WebView page loads and handles load failures with a
 * toast and a blank page. The bar is shown when a page starts and hidden when it finishes. Errors
 * arrive through the request-based overload on API 23 and above, and through the older overload
 * below it. Both apply the same rules: a host lookup failure gets a connection toast,
 * ERROR_CONNECT gets neither a toast nor a blank page, and any other code shows its description.
 */
package com.belnorex.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class VCWebViewClient extends WebViewClient {
    private Context context;
    /**
     * May be null; each use is guarded, so the client also works without an indicator.
     */
    private LinearProgressIndicator progressBar;

    public VCWebViewClient(Context context, LinearProgressIndicator progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if  (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called for every resource from API 23 onward; only a failed page, not an image or other
     * part of it, gets the toast and the blank page.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d("WebViewClient", error.getDescription().toString());
        if (!request.isForMainFrame()) {
            return;
        }

        if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
            Toast.makeText(context, "Connection error, please check connection!", Toast.LENGTH_SHORT).show();
        } else if (error.getErrorCode() != WebViewClient.ERROR_CONNECT) {
            Toast.makeText(context, "Error: " + error.getDescription(), Toast.LENGTH_SHORT).show();
        }

        // Replace the failed page with a blank one
        if (error.getErrorCode() != WebViewClient.ERROR_CONNECT) {
            view.loadUrl("about:blank");
            view.clearHistory();
        }
    }

    /**
     * The SDK check lets this overload act only below API 23, so on newer devices an error is
     * handled once, by the request-based overload.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Added for backward compatibility
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("WebViewClient", description);

            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                Toast.makeText(context, "Connection error, please check connection!", Toast.LENGTH_SHORT).show();
            } else if (errorCode != WebViewClient.ERROR_CONNECT) {
                Toast.makeText(context, "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            if (errorCode != WebViewClient.ERROR_CONNECT) {
                view.loadUrl("about:blank");
                view.clearHistory();
            }
        }
    }
}
