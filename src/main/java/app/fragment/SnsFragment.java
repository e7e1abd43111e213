/*
 * Web screen that always loads the app's SNS page, following the same flow as the contact screen.
 * Its layout holds the WebView and an ad container, HTTP auth prompts are suppressed, and the base
 * class's shared WebView setup is applied.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmetor.gomipoi.R;

import common.fragment.WebBaseFragment;

/**
 * SNS画面Fragment. アプリのSNSページを表示します.
 */
public class SnsFragment extends WebBaseFragment {

    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_sns);
    }

    public static SnsFragment newInstance() {
        SnsFragment f = new SnsFragment();
        // An empty bundle is set anyway, so getArguments never returns null for this fragment.
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    protected String getUrl() {
        return "https://web.app.example/app/sns";
    }

    /** AD配置用Container ID. */
    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sns, container, false);
        // Falls back to the base view when inflation gives nothing, which skips all the WebView
        // setup below.
        if (v == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        WebView webView = (WebView) v.findViewById(R.id.webView);
        if (webView != null) {
            // 認証ダイアログ無効.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    // 表示しない.
                }
            });

            // WebView共通設定.
            setupWebView(webView);
        }

        return v;
    }
}
