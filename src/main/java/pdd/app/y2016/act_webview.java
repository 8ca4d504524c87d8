package pdd.app.y2016;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handbook screen. Shows the asset page given by the "url" extra, or by the url and hash
 * parameters of an activity-run://WebViewHost link from a hint.
 */
public class act_webview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        String url = getIntent().getStringExtra("url");
        String hash = null;
        Uri data = getIntent().getData();
        if (data != null) {
            url = data.getQueryParameter("url");
            hash = data.getQueryParameter("hash");
        }
        url = "file:///android_asset/" + url;
        if (hash != null && !hash.equals("")) url += "#" + hash;

        WebView webView = (WebView) findViewById(R.id.webView);
        // links inside the handbook open in this view
        webView.setWebViewClient(new WebViewClient());

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sPref.getBoolean("night_mode", false)) {
            webView.setBackgroundColor(Style.getColor(this, "BG_COLOR"));
            // the page's own colours turn dark where the web view can do it
            if (Build.VERSION.SDK_INT >= 29) webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
        }
        webView.loadUrl(url);
    }
}
