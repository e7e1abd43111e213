/*
 * Entry screen that offers a login button and a guest button. Taps are gated by the touch lock.
 * Guest opens a confirmation dialog, and login pushes a new LoginFragment through the fragment
 * navigator. Click listeners are set in onCreateView and cleared in onDestroyView.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.define.DialogCode;
import app.define.SeData;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import lib.fragment.FragmentNavigator;

public class LoginTopFragment extends BaseFragment implements View.OnClickListener {

    private Button loginButton;
    private Button guestButton;


    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_logintop); }

    public static LoginTopFragment newInstance() {

        LoginTopFragment instance = new LoginTopFragment();

        instance.setArguments(new Bundle());

        return instance;
    }


    @Override
    public void onClick(View view) {

        if (isTouchLocked()) return;

        // The lock stays held after the guest and login branches; this method releases it only for
        // unknown view ids.
        lockTouch();

        if ( null != getBaseActivity() ) {

            getBaseActivity().getSoundManager().play(SeData.YES);
        }


        switch ( view.getId() ) {

            case R.id.buttonGuest:

                // Guest entry is not started here; only the LoginGuestConfirm dialog is shown.
                this.showDialog(DialogCode.LoginGuestConfirm,null);
                break;

            case R.id.buttonLogin:

                FragmentNavigator navigator = getFragmentNavigator();

                // Pushes a fresh LoginFragment with its title. If no navigator is available,
                // nothing is shown.
                if ( null != navigator ) {

                    navigator.showFragment(this, LoginFragment.newInstance(),true, LoginFragment.getFragmentTitle(this.getAppContext()), true,null);
                }
                break;

            default:
                // Ids not handled here release the lock, since nothing else will.
                unlockTouch();
                break;
        }
    }


    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_top, null);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        // 各parts系初期化
        this.loginButton = (Button) view.findViewById(R.id.buttonLogin);

        if ( null != this.loginButton ) {

            new ButtonClickBinder(this.loginButton, this);
        }

        this.guestButton = (Button) view.findViewById(R.id.buttonGuest);

        if ( null != this.guestButton ) {

            new ButtonClickBinder(this.guestButton, this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        if (null != this.loginButton) {

            // Clearing the listeners drops the view's reference back to this fragment.
            this.loginButton.setOnClickListener(null);
        }

        if (null != this.guestButton) {

            this.guestButton.setOnClickListener(null);
        }

        super.onDestroyView();
    }

}
