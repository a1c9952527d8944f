/*
 * Unlocks with the stored PIN in a dialog that cannot be cancelled. Each complete entry in the PIN
 * view is checked at once by the injected presenter. A match clears the error text, logs an
 * analytics event and starts the presenter's login; a mismatch goes to the presenter's error
 * handling. When the login succeeds, onLoginStatusCorrect hands the next step to the parent
 * storefront view and dismisses the dialog.
 */
package com.zennelio.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.goldenpie.devs.pincodeview.PinCodeView;
import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.EtradeAnalytics;
import com.zennelio.presenter.LoginPinPresenter;
import com.zennelio.utils.AnalyticsConstants;
import com.zennelio.view.LoginPinContract;

import javax.inject.Inject;

/**
 * Unlock by PIN ("enterPin"). A matching PIN runs the presenter's login chain with the stored
 * credentials; at its end the storefront continues.
 */
public class LoginPinFragment extends LockDialogFragment implements LoginPinContract.View {

    @Inject
    LoginPinPresenter presenter;
    /**
     * Analytics is injected here, unlike the fingerprint dialog, which builds its own instance.
     */
    @Inject
    EtradeAnalytics etradeAnalytics;

    TextView loginPinTitle;
    TextView loginPinSubTitle;
    PinCodeView mLoginPinCodeView;
    ImageView actionSettings;

    public static LoginPinFragment newInstance() {
        LoginPinFragment fragment = new LoginPinFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both injected fields are set here, before onViewCreated reads presenter.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_pin, container, false);
        ButterKnife.bind(this, view);
        setUpChat(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is set before the listener can fire, so the presenter's callbacks have a
        // target.
        presenter.setView(this);
        mLoginPinCodeView.setOnPinEnteredListener(pin -> {
            // onCheckPin answers at once, so the branch is chosen inside the listener.
            if (presenter.onCheckPin(pin)) {
                onEnterPinCorrect();
            } else {
                presenter.onError();
            }
            // The entry is cleared in both branches; clear is posted so it runs after this
            // listener returns.
            mLoginPinCodeView.post(mLoginPinCodeView::clear);
        });
    }

    @Override
    void backAction() {
        presenter.backAction();
    }

    void onOpenSettings() {
        openSettings();
    }

    @Override
    public void onEnterPinCorrect() {
        // Any earlier wrong-PIN text is removed before the login starts.
        loginPinSubTitle.setText("");
        etradeAnalytics.logEvent(AnalyticsConstants.LOGIN_PIN);
        // The login result comes back through onLoginStatusCorrect or the error popups inherited
        // from the lock dialog.
        presenter.onLogin();
    }

    @Override
    public void onLoginStatusCorrect() {
        parentView().checkIntroSlider(false);
        // State loss is allowed because the login result can arrive after the state is saved.
        dismissAllowingStateLoss();
    }

    /**
     * A PIN that does not match.
     */
    @Override
    public void onError() {
        loginPinSubTitle.setText(R.string.wrong_pin);
    }
}
