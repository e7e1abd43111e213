/*
 * Shows the ID and password login form and, when the login button is tapped, sends a
 * PostUserSessions fragment event with the typed credentials and, when one is known, the device
 * token. The token state in hasToken and token is set in onCreate. It comes either from saved
 * values or later from a one-shot InstanceIDListenerService callback, which can also send a
 * RegisterDeviceToken event; onClick only reads it. Both fields accept only ASCII letters and
 * digits and are prefilled from the preference store. The contact button opens the contact
 * activity for the login-password case, and pause and resume are forwarded as fragment events.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.activity.TopActivity;
import app.data.http.RegisterDeviceTokenParam;
import app.data.http.UserSessionsParam;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.define.SeData;
import app.lifecycle.ConnectionLifecycle;
import app.notification.InstanceIDListenerService;
import app.ui.button.ButtonClickBinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.fragment.BaseFragment;

public class LoginFragment extends BaseFragment implements View.OnClickListener, ConnectionLifecycle {

    private Button loginButton;
    private Button contactButton;

    private EditText idInput;
    private EditText passwordInput;

    /**
     * True only while the stored token is known to be synced. It comes from the sync flag of
     * onTokenChanged or from InstanceIDListenerService.isTokenSynced, and onClick sends token only
     * while this is true.
     */
    private boolean hasToken;
    private String token;

    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_login); }

    public static LoginFragment newInstance() {

        LoginFragment instance = new LoginFragment();

        // An empty Bundle is attached so getArguments() is non-null for instances made here.
        instance.setArguments(new Bundle());

        return instance;
    }


    @Override
    public void onClick(View view) {

        // A tap that arrives while the touch lock is still held is ignored. The lock is taken
        // before any branch runs, and in this method only the default branch releases it.
        if (isTouchLocked()) return;

        lockTouch();

        if ( null != getBaseActivity() ) {

            getBaseActivity().getSoundManager().play(SeData.YES);
        }


        switch ( view.getId() ) {

            case R.id.buttonContact:
                // The contact button opens the contact screen with the LOGIN_PASSWORD contact
                // type.
                changeActivity(ChangeActivityCode.Contact, GBActivityBase.ContactType.LOGIN_PASSWORD);
                break;

            case R.id.buttonLogin:

                // The fields are null when onCreateView found no such views, so a generic error
                // dialog is shown instead of reading them.
                if ( null == this.idInput || null == this.passwordInput ) {

                    this.showDialog(DialogCode.ERROR, null);
                    return;
                }

                // The blank check strips ASCII spaces and full-width spaces (U+3000), so an ID of
                // "  " reduces to length 0 and shows InputShortage. Only this check uses the
                // stripped text; the request below sends both fields exactly as typed.
                if ( 0 == this.idInput.getText().toString().replaceAll(" ", "").replaceAll("　", "").length() || 0 == this.passwordInput.getText().toString().replaceAll(" ", "").replaceAll("　", "").length() ) {

                    this.showDialog(DialogCode.InputShortage, null);
                    return;
                }

                // Focus moves onto the pressed button, so neither text field keeps it when the
                // request goes out.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();

                String deviceToken = null;
                // Without a synced token the request carries a null device token rather than an
                // unsynced one.
                if ( this.hasToken ) deviceToken = this.token;

                this.sendFragmentEvent(FragmentEventCode.PostUserSessions, new UserSessionsParam(UserSessionsParam.ParentActivity.LOGIN_ACTIVITY, this.idInput.getText().toString(), this.passwordInput.getText().toString(), deviceToken));
                break;

            default:
                // Ids not handled here release the lock at once, since no dialog or screen change
                // follows.
                unlockTouch();
                break;
        }
    }


    // ライフサイクル
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reset first so a recreated fragment does not keep a stale value before storage or the
        // callback sets it.
        this.hasToken = false;

        InstanceIDListenerService listener = InstanceIDListenerService.getInstance();

        // With no service instance, or with a token already received, the saved values are read at
        // once. Otherwise the fragment waits for the next token change.
        if ( null != listener && !listener.isTokenReceived() ) {

            listener.setTokenListener(new InstanceIDListenerService.TokenListener() {

                @Override
                public void onTokenChanged(String token, boolean sync) {

                    // The callback's sync flag decides whether onClick will send this token.
                    LoginFragment.this.hasToken = sync;
                    LoginFragment.this.token = token;

                    // トークンが更新された通知を受け取ったタイミングで、取れてるようなら更新
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();

                    // The token registered here is the one FirebaseInstanceId returns now, not the
                    // callback argument. It is sent only while
                    // TopActivity.tokenRegistrationEnabled is set and that value is non-null.
                    if ( TopActivity.tokenRegistrationEnabled && null != deviceToken ) {

                        LoginFragment.this.sendFragmentEvent(FragmentEventCode.RegisterDeviceToken, new RegisterDeviceTokenParam(deviceToken));
                    }

                    // The listener removes itself after its first call, so it handles one token
                    // change at most.
                    listener.clearTokenListener();
                }
            });

        } else {

            this.hasToken = InstanceIDListenerService.isTokenSynced(this.getContext());
            this.token = InstanceIDListenerService.getSavedToken(this.getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // If inflation yields no view, the base class view is returned and no fields or buttons
        // are set up.
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        // 各parts系初期化
        this.idInput = (EditText) view.findViewById(R.id.editTextId);

        if ( null != this.idInput ) {

            // アルファベットと数字以外不可
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // The whole inserted chunk is tested, not just source[start, end). A pasted
                    // "ab-1" therefore inserts nothing. A deletion has an empty source, fails the
                    // + match and returns "", which leaves the deletion unchanged.
                    if (source.toString().matches("^[0-9a-zA-Z]+$")) return source;

                    return "";
                }
            };
            InputFilter[] filters = {inputFilter};

            // setFilters replaces every filter declared in the layout, such as a maxLength, with
            // this single one.
            this.idInput.setFilters(filters);

            String savedId = getBaseActivity().getPreferenceStore().getLoginId();

            // Only a non-empty saved ID is put in the field. The ID string is used without a null
            // check.
            if ( 0 < savedId.length() ) this.idInput.setText(savedId);
        }


        this.passwordInput = (EditText) view.findViewById(R.id.editTextPass);

        if ( null != this.passwordInput ) {

            // アルファベットと数字以外不可
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Same rule as the ID field: a chunk is inserted only if it is made entirely
                    // of ASCII letters and digits.
                    if (source.toString().matches("^[0-9a-zA-Z]+$")) return source;

                    return "";
                }
            };
            InputFilter[] filters = {inputFilter};

            this.passwordInput.setFilters(filters);

            String savedPassword = getBaseActivity().getPreferenceStore().getPassword();

            // Only a non-empty saved password is put in the field.
            if ( 0 < savedPassword.length() ) this.passwordInput.setText(savedPassword);
        }

        this.loginButton = (Button) view.findViewById(R.id.buttonLogin);

        if ( null != this.loginButton ) {

            // Binds the button to this fragment, whose onClick tells the two buttons apart by view
            // id.
            new ButtonClickBinder(this.loginButton, this);
        }

        this.contactButton = (Button) view.findViewById(R.id.buttonContact);

        if ( null != this.contactButton ) {

            new ButtonClickBinder(this.contactButton, this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        if (null != this.loginButton) {

            // Click listeners are cleared so the dropped view tree no longer refers to this
            // fragment.
            this.loginButton.setOnClickListener(null);
        }

        if (null != this.contactButton) {

            this.contactButton.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The one-shot token listener is dropped with this fragment, so the service keeps no
        // reference to it.
        InstanceIDListenerService listener = InstanceIDListenerService.getInstance();

        if ( null != listener ) listener.clearTokenListener();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // OnPause is sent before super.onPause(), while the fragment is still resumed. onResume
        // sends OnResume only after super.onResume().
        this.sendFragmentEvent(FragmentEventCode.OnPause, null);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        this.sendFragmentEvent(FragmentEventCode.OnResume, null);
    }

    @Override
    public void onSessionReset() {

        // do nothing
    }

    @Override
    public void onSessionCleared() {

        // do nothing
    }

}
