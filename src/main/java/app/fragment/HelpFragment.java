/*
 * Help screen built on the shared web fragment. It supplies a fixed help page address through
 * getUrl and the ad container id. It also inflates a layout whose WebView gets a client that shows
 * no HTTP auth dialog, then applies the base class's common WebView settings.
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
 * ヘルプ画面Fragment.
 *
 */
public class HelpFragment extends WebBaseFragment {

    /**
     * Fragment名の取得.
     *  @param context
     * @return Fragment名
     */
    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_help);
    }

    /**
     * インスタンス生成.
     * @return HelpFragmentインスタンス
     */
    public static HelpFragment newInstance() {
        HelpFragment f = new HelpFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getUrl() {
        return "https://web.app.example/app/help/game";
    }

    /** AD配置用Container ID. */
    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // レイアウト読み込み.
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        // NullView対応.
        if (v == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // WebView.
        WebView webView = (WebView) v.findViewById(R.id.webView);
        if (webView != null) {
            // 認証ダイアログ無効.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(
                        WebView view,
                        HttpAuthHandler handler, String host, String realm
                ) {
                    // 表示しない.
                    // setWebViewClientすることでハンドリングを自前で行う.
                }
            });

            // WebView共通設定.
            setupWebView(webView);
        }

        return v;
    }

}
