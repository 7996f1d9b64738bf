package lp.me.offlinebrowser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.util.AppConstants;

/**
 * Shows a saved page from its file (the intent's data), with its title and original link.
 */
public class OfflineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra(AppConstants.EXTRAS_PAGE_TITLE));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(AppConstants.EXTRAS_PAGE_URL));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        // Saved pages are files, which a WebView reads only when allowed.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(getIntent().getData().toString());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
