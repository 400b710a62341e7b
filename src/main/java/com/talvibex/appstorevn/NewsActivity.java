/*
 * onCreate sets up the web view and, for gift items, the gift button; the action bar's home arrow
 * closes the screen. The gift click builds a DownloadActivity intent. It carries "GIFT" as the
 * string "gift" and the ID read from this screen's own intent.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the news article at the LINK extra. A gift item (GIFT true) also shows a button that goes
 * on to the gift-code step, DownloadActivity in "gift" mode with the news ID.
 */
public class NewsActivity extends ActionBarActivity {

    private WebView webView;
    private Button gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent is final so the click listener can read the ID from it at tap time.
        final Intent intent = getIntent();
        webView = (WebView) findViewById(R.id.webview);
        // Without a client, links tapped in the page would open outside the app. With this client
        // they load in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("LINK"));
        gift = (Button) findViewById(R.id.gift);
        // Without the flag, the button keeps whatever visibility the layout gives it.
        if (intent.getBooleanExtra("GIFT", false)) {
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent download = new Intent(NewsActivity.this, DownloadActivity.class);
                    download.putExtra("GIFT", "gift");
                    download.putExtra("ID", intent.getStringExtra("ID"));
                    startActivity(download);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen started this one, rather than going to a fixed
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
