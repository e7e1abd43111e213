/*
 * Runs the settings screen: register events from the fragments open a connection dialog and post
 * to the server, and the shared registerCallback closes it and either reports the error or saves
 * the account and pops back. Logout asks for confirmation first; only result 1 on LogoutConfirm
 * runs logout, which ends the server session, clears the stored account and restarts at
 * LoginActivity in a new task.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

import app.data.http.UserDefinitiveRegisterParam;
import app.data.http.UsersParam;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.dialog.define.MessageDialogType;
import app.fragment.SettingsFragment;
import app.http.ConnectionManager;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.dialog.BaseDialogFragment;

import org.json.JSONObject;

/**
 * 設定画面です. SettingsFragmentを表示し、会員登録(RegisterFragment)とログアウトをサーバーへ送ります.
 */
public class SettingsActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(SettingsFragment.newInstance(), SettingsFragment.getFragmentTitle(getApplicationContext()));
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.layoutFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
	}

	// ダイアログ
	@Override
	public void showDialog(DialogCode code, Object data) {
		switch (code) {
			case LogoutConfirm:
				showMessage(code, R.string.settings_message_logout_confirm, MessageDialogType.TwoButtons);
				break;
			// ERROR is taken over here for the register form's error text; the response handlers
			// below call showMessage directly, so they keep their own text.
			case ERROR:
				showMessage(code, R.string.regist_message_form_error, MessageDialogType.OneButton);
				break;
			case InputAccountOverTextLength:
				showMessage(code, R.string.regist_message_account_length, MessageDialogType.OneButton);
				break;
			case InputUserIdOverTextLength:
				showMessage(code, R.string.regist_message_id_length, MessageDialogType.OneButton);
				break;
			case InputPasswordOverTextLength:
				showMessage(code, R.string.regist_message_password_length, MessageDialogType.OneButton);
				break;
			case InputSurrogate:
				showMessage(code, R.string.regist_message_surrogate, MessageDialogType.OneButton);
				break;
			default:
				super.showDialog(code, data);
				break;
		}
	}

	@Override
	public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object data) {
		// Only a confirmed LogoutConfirm (result 1) logs out; everything else goes to the base
		// handler.
		if (dialog.getCode() == DialogCode.LogoutConfirm.getValue() && resultCode == 1) {
			dialog.dismiss();
			logout();
			return;
		}
		super.onDialogResult(dialog, resultCode, data);
	}

	// Fragmentからのイベント
	@Override
	public void onFragmentEvent(int eventCode, Object eventData) {
		switch (FragmentEventCode.fromValue(eventCode)) {
			case PostUserDefinitiveRegister: {
				UserDefinitiveRegisterParam param = (UserDefinitiveRegisterParam) eventData;
				// The connection dialog opens before the request; registerCallback closes it on
				// every response.
				showDialog(DialogCode.Connection, null);
				// Both register paths hand the entered id and password to the callback so they are
				// saved only once the server accepts them.
				getConnectionManager().postUserDefinitiveRegister(param, registerCallback(param.id, param.password));
				break;
			}
			case PostUser: {
				UsersParam param = (UsersParam) eventData;
				showDialog(DialogCode.Connection, null);
				getConnectionManager().postUser(param, registerCallback(param.id, param.password));
				break;
			}
			default:
				super.onFragmentEvent(eventCode, eventData);
				break;
		}
	}

	/**
	 * 登録できたら会員としてアカウントを保存し、設定一覧へ戻ります. 使用中のIDなどはメッセージで伝えます.
	 */
	private ConnectionManager.ResponseCallback registerCallback(final String id, final String password) {
		return new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				closeConnectionDialog();
				if (!success) {
					String error = data.optString("error");
					// Error mapping: taken gives the id-taken message, connection the connection
					// message, anything else the generic failure.
					int messageRes = R.string.regist_message_failed;
					if ("taken".equals(error)) {
						messageRes = R.string.regist_message_id_taken;
					} else if ("connection".equals(error)) {
						messageRes = R.string.message_connection_failed;
					}
					showMessage(DialogCode.ERROR, messageRes, MessageDialogType.OneButton);
					return;
				}
				getPreferenceStore().setAccount(id, password, false);
				// Popping the back stack leaves the register form and returns to the settings
				// list.
				getSupportFragmentManager().popBackStack();
			}
		};
	}

	/**
	 * サーバーのセッションを終え、保存したアカウントを消してログイン画面を開きます. 通信できないときは何も変えません.
	 */
	private void logout() {
		showDialog(DialogCode.Connection, null);
		getConnectionManager().deleteUserSessions(new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				closeConnectionDialog();
				// Only a connection error stops logout; any other failure still clears the account
				// and goes to login.
				if (!success && "connection".equals(data.optString("error"))) {
					showMessage(DialogCode.ERROR, R.string.message_connection_failed, MessageDialogType.OneButton);
					return;
				}
				getPreferenceStore().clearAccount();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return
				// to the logged-in screens; finish() ends this one as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
