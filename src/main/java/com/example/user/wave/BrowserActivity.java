/*
 * Shows a toolbar whose back arrow finishes the activity, and a WebView with the discussion page.
 * The page address goes through NetWorkHelper.getUrl, so the wave.server property can replace its
 * scheme and host.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.user.wave.Helper.NetWorkHelper;

public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("讨论");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        // Without a WebViewClient, clicked links would be handed to an outside browser; a plain
        // client keeps them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(NetWorkHelper.getUrl("http://203.0.113.10/LendMeASeat/snore_server/discussion"));
    }
}
