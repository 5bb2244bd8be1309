/*
 * Shows a bare WebView as the whole page and takes its title and the page to load from the "title"
 * and "url" intent extras.
 */
package info.obberex.icamera.ui;

import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;

/**
 * 显示 "url" 指定的网页，标题为 "title"
 */
public class CommonBrowser extends BaseActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
