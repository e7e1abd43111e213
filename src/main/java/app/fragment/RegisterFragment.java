/*
 * Registration form with account name, user ID and password fields. Each field has an input
 * filter: the account field rejects chunks containing surrogate pairs, and the ID and password
 * fields accept only ASCII letters and digits. On the register tap, the fields pass through a
 * chain of checks in which the first failure picks the dialog that is shown. If all checks pass,
 * the form sends either a PostUserDefinitiveRegister event (guest user) or a PostUser event
 * (otherwise). Pause and resume are forwarded as fragment events.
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

import app.data.http.UserDefinitiveRegisterParam;
import app.data.http.UserSessionsParam;
import app.data.http.UsersParam;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.define.SeData;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import lib.text.InputValidator;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private Button registerButton;

    private EditText accountInput;
    private EditText idInput;
    private EditText passwordInput;


    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_regist); }

    public static RegisterFragment newInstance() {

        RegisterFragment instance = new RegisterFragment();

        instance.setArguments(new Bundle());

        return instance;
    }

    @Override
    public void onClick(View view) {

        if (isTouchLocked()) return;

        lockTouch();

        if ( null != getBaseActivity() ) {

            getBaseActivity().getSoundManager().play(SeData.YES);
        }



        // Only the register button is handled here; any other id releases the lock and returns.
        if ( view.getId() != R.id.buttonRegist ) {

            unlockTouch();
            return;
        }


        // 登録ボタン

        DialogCode invalidCode = null;

        if ( null == this.accountInput || null == this.idInput || null == this.passwordInput ) {

            // Missing views give a generic error before any text is read.
            invalidCode = DialogCode.ERROR;

        } else if ( 0 == this.accountInput.getText().toString().replaceAll(" ", "").replaceAll("　", "").length() || 0 == this.idInput.getText().toString().replaceAll(" ", "").replaceAll("　", "").length() || 0 == this.passwordInput.getText().toString().replaceAll(" ", "").replaceAll("　", "").length() ) {

            // Reached when any field is empty after removing ASCII spaces and full-width spaces
            // (U+3000).
            invalidCode = DialogCode.InputShortage;

        } else {

            String accountText = this.accountInput.getText().toString();

            // Lengths are String.length() values, counted in UTF-16 units on the raw text; the
            // allowed range is 1 to 20 inclusive.
            if (accountText.length() < 1 || accountText.length() > 20) {

                invalidCode = DialogCode.InputAccountOverTextLength;

            } else {

                String idText = this.idInput.getText().toString();

                // Example: account "taro", ID "abc12" (5 chars), password "secret1". The ID fails
                // the 6-to-20 range, InputUserIdOverTextLength is chosen and the password is never
                // checked.
                if (idText.length() < 6 || idText.length() > 20) {

                    invalidCode = DialogCode.InputUserIdOverTextLength;

                } else {

                    String passwordText = this.passwordInput.getText().toString();

                    // The password range is 6 to 20 characters inclusive, the same as the ID.
                    if (passwordText.length() < 6 || passwordText.length() > 20) {

                        invalidCode = DialogCode.InputPasswordOverTextLength;

                    } else {

                        // サロゲートペアを含むアカウント名は不可
                        if (InputValidator.hasSurrogatePair(this.accountInput.getText().toString())) {

                            // The account text is checked again here as a whole; this is the last
                            // check, so it is reached only when all lengths pass.
                            invalidCode = DialogCode.InputSurrogate;
                        }
                    }
                }
            }
        }


        if ( null != invalidCode ) {


            // The dialog names the first failed rule; no request is sent.
            this.showDialog(invalidCode, null);

            return;
        }




        // Focus moves onto the register button before the request goes out.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The raw field text is sent. Leading and trailing spaces are not stripped; the blank
        // check only tested for emptiness.
        String account = this.accountInput.getText().toString();
        String id = this.idInput.getText().toString();
        String password = this.passwordInput.getText().toString();


        // A guest completes a definitive registration of the existing account. The fourth argument
        // is null here.
        if ( this.getBaseActivity().isGuest() ) { //guest用

            this.sendFragmentEvent(FragmentEventCode.PostUserDefinitiveRegister, new UserDefinitiveRegisterParam(account, id, password, null));

        } else {
            
            // A user who is not a guest creates a new user, tagged with LOGIN_ACTIVITY as the
            // parent activity.
            this.sendFragmentEvent(FragmentEventCode.PostUser, new UsersParam(account, id, password, UserSessionsParam.ParentActivity.LOGIN_ACTIVITY));
        }
    }


    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_regist, null);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        // 各parts系初期化
        this.accountInput = (EditText) view.findViewById(R.id.editTextAccount);

        if ( null != this.accountInput ) {

            // サロゲートペア以外はOK
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // The whole inserted chunk is dropped when InputValidator.hasSurrogatePair
                    // reports true for it. Deletions and other text pass unchanged.
                    if ( InputValidator.hasSurrogatePair(source.toString()) ) return "";

                    return source;
                }
            };
            InputFilter[] filters = {inputFilter};

            this.accountInput.setFilters(filters);
        }

        this.idInput = (EditText) view.findViewById(R.id.editTextId);

        if ( null != this.idInput ) {

            // アルファベットと数字以外不可
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // A chunk containing any character other than an ASCII letter or digit inserts
                    // nothing.
                    if (source.toString().matches("^[0-9a-zA-Z]+$")) return source;

                    return "";
                }
            };
            InputFilter[] filters = {inputFilter};

            this.idInput.setFilters(filters);
        }


        this.passwordInput = (EditText) view.findViewById(R.id.editTextPass);

        if ( null != this.passwordInput ) {

            // アルファベットと数字以外不可
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    if (source.toString().matches("^[0-9a-zA-Z]+$")) return source;

                    return "";
                }
            };
            InputFilter[] filters = {inputFilter};

            // setFilters replaces any filters declared in the layout with this single one.
            this.passwordInput.setFilters(filters);
        }


        this.registerButton = (Button) view.findViewById(R.id.buttonRegist);

        if ( null != this.registerButton ) {

            new ButtonClickBinder(this.registerButton, this);
        }


        return view;
    }

    @Override
    public void onDestroyView() {

        if (null != this.registerButton) {

            this.registerButton.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        // OnPause is sent before super.onPause(); OnResume is sent after super.onResume().
        this.sendFragmentEvent(FragmentEventCode.OnPause, null);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        this.sendFragmentEvent(FragmentEventCode.OnResume, null);
    }

}
