/*
 * Base for fragments that show a web page. setupWebView, which the subclass calls with its own
 * WebView, turns on JavaScript and DOM storage and then loads getUrl().
 */
package common.fragment;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Webページを表示する画面Fragmentの基底クラスです. 表示するURLはサブクラスが決めます.
 */
public abstract class WebBaseFragment extends BaseFragment {

    /**
     * 表示するページのURLです.
     */
    protected abstract String getUrl();

    /**
     * WebViewの共通設定をしてgetUrl()のページを読み込みます.
     * WebViewClientはサブクラスが設定したものをそのまま使います.
     */
    protected void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Settings are applied before loading, so the first page already runs with them. A null
        // URL configures the view but loads nothing.
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
