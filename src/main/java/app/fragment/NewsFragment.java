/*
 * Web page fragment whose URL is supplied by the caller. newInstance stores the URL in the
 * argument Bundle under a fixed key, and getUrl reads it back for WebBaseFragment. The ad
 * container id is also reported to the base class. onCreateView installs a WebViewClient on the
 * page's WebView before handing the view to setupWebView.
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

public class NewsFragment extends WebBaseFragment {

    /**
     * The key is fixed, so newInstance and getUrl agree also after the process is recreated.
     */
    private static final String urlArgKey = "#1";


    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_news); }

    /**
     * The URL is stored as given; a null url is stored as null.
     */
    public static NewsFragment newInstance(String url) {

        NewsFragment instance = new NewsFragment();

        Bundle bundle = new Bundle();

        bundle.putString(urlArgKey, url);

        instance.setArguments(bundle);

        return instance;
    }


    @Override
    protected String getUrl() {

        // Bundle.getString returns null when no entry exists under the key.
        return this.getArguments().getString(urlArgKey);
    }

    @Override
    protected int getAdContainerId() {

        return R.id.layoutAd;
    }


    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, null);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        // webView初期化
        WebView webView = (WebView) view.findViewById(R.id.webView);

        if ( null != webView ) {

            // The auth callback is overridden with an empty body, so the HttpAuthHandler is
            // neither given credentials nor cancelled here.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                }
            });

            // Called only after the custom client is installed, and only when the layout contains
            // the WebView.
            this.setupWebView(webView);//基クラスの初期化
        }

        return view;
    }

}
