/*
 * Web page fragment that shows one fixed ranking page. It takes no arguments beyond an empty
 * Bundle. Like the news screen, it installs a WebViewClient with an empty HTTP-auth callback
 * before passing the WebView to setupWebView.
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

public class RankingFragment extends WebBaseFragment {

    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_ranking); }

    public static RankingFragment newInstance() {

        RankingFragment instance = new RankingFragment();

        instance.setArguments(new Bundle());

        return instance;
    }


    @Override
    protected String getUrl() {

        // The address is a constant, so every instance loads the same page regardless of its
        // arguments.
        return "https://web.example/app/ranking";
    }

    @Override
    protected int getAdContainerId() {

        return R.id.layoutAd;
    }


    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the container as parent but not attached, so the layout's root parameters
        // are resolved against it.
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        // webView初期化
        WebView webView = (WebView) view.findViewById(R.id.webView);

        if ( null != webView ) {

            // The empty override leaves HTTP auth requests without credentials and without a
            // cancel call.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                }
            });

            this.setupWebView(webView);//基クラスの初期化
        }

        return view;
    }

}
