/*
 * Web screen for contact. The factory stores the contact type in the arguments, and getUrl picks
 * the password-reissue page for LOGIN_PASSWORD and the general form otherwise. onCreateView
 * suppresses HTTP auth prompts and applies the base class's shared WebView setup.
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

import common.activity.GBActivityBase;
import common.fragment.WebBaseFragment;

/**
 * お問い合わせ画面Fragment. 種類によりお問い合わせフォームかパスワード再発行のページを表示します.
 */
public class ContactFragment extends WebBaseFragment {

    private static final String ARG_TYPE = "contactType";

    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_contact);
    }

    public static ContactFragment newInstance(GBActivityBase.ContactType type) {
        ContactFragment f = new ContactFragment();
        Bundle args = new Bundle();
        // The enum travels in the Bundle as a Serializable and is compared by identity in getUrl.
        args.putSerializable(ARG_TYPE, type);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getUrl() {
        // A missing type reads as null and falls to the general form; getArguments must be
        // non-null, which newInstance ensures.
        if (getArguments().getSerializable(ARG_TYPE) == GBActivityBase.ContactType.LOGIN_PASSWORD) {
            return "https://web.app.example/app/contact/password";
        }
        return "https://web.app.example/app/contact";
    }

    /** AD配置用Container ID. */
    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        if (v == null) {
            // If inflation yields nothing, the base view is used and none of the WebView setup
            // below runs.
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
