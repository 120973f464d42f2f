/*
 * Shows a web chat page in a WebView, loading the url extra of the launching intent, and closes at
 * once when the intent has no extras. A progress dialog that cannot be cancelled stays up until a
 * page finishes. Links other than the chat URL go to other apps through ACTION_VIEW. When the page
 * asks for files, the WebChromeClient keeps the page's callback in filePathCallback and starts the
 * system chooser with request code 100. onActivityResult then hands the chosen URIs back and
 * clears the callback.
 */
package com.welralix.android.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welralix.R;

public class LiveChatActivity extends AppCompatActivity {
    WebView webView;
    ProgressDialog loadingDialog;

    /**
     * Holds the page's waiting file request between onShowFileChooser and onActivityResult, and is
     * null when no request is waiting.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On Lollipop and later, results with another request code, or with no waiting callback,
        // are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != 100 || filePathCallback == null) {
                return;
            }

            // parseResult gives null for a cancelled or failed pick, which tells the page that no
            // file was chosen. Clearing the callback afterwards lets a new chooser be opened.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
        } else {
            if (requestCode == 1) {
                if (fileCallback == null) {
                    return;
                }

                // A missing intent, or any result other than RESULT_OK, hands null to the
                // callback.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                fileCallback.onReceiveValue(result);
                fileCallback = null;
                return;
            }

            // Reached below Lollipop for every request code other than 1.
            Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_live_chat);
        getWindow().setStatusBarColor(getResources().getColor(R.color.accent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        loadingDialog = new ProgressDialog(this, R.style.ProgressBarDialogStyle);
        loadingDialog.setMessage("Loading Chat. Please wait...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setProgressStyle(R.style.Theme_AppCompat_Light);

        // Not cancelable, so the user cannot dismiss it before onPageFinished runs.
        loadingDialog.setCancelable(false);
        loadingDialog.show();


        webView = findViewById(R.id.live_chat_webview);
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            // Dismissed before finish so the dialog window does not outlive the activity.
            loadingDialog.dismiss();
            finish();
            return;
        }

        String url = extras.getString("url");

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowContentAccess(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                // Only the chat URL stays in the WebView, others open externally.
                if (requestUrl.equals(url)) {
                    view.loadUrl(requestUrl);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Link", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning true in both branches stops the WebView's own handling, which is why
                // the chat URL is loaded again explicitly above.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked because onPageFinished runs for every finished page, including later
                // loads after the dialog is gone.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request that is still waiting is answered with null and dropped, so only the
                // newest request is kept.
                if (LiveChatActivity.this.filePathCallback != null) {
                    LiveChatActivity.this.filePathCallback.onReceiveValue(null);
                    LiveChatActivity.this.filePathCallback = null;
                }

                LiveChatActivity.this.filePathCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();

                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // Cleared on failure; returning false tells the WebView that this callback
                    // will not be invoked.
                    LiveChatActivity.this.filePathCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }
        });
    }
}
