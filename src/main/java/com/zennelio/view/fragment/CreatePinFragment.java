/*
 * Lets the user choose an unlock PIN in a dialog that cannot be cancelled, then hands each later
 * step to the injected presenter, which calls back through the contract methods here (the
 * fingerprint question, loading, and the two ways on). The PIN view's listener feeds onPinEntered,
 * which keeps the first entry in firstPin until a second one arrives to compare. When opened after
 * a password reset, the presenter's login starts as soon as the view exists, before any PIN is
 * typed. The way on is either the parent storefront view or a new intro activity.
 */
package com.zennelio.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.goldenpie.devs.pincodeview.PinCodeView;
import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.CreatePinPresenter;
import com.zennelio.view.CreatePinContract;
import com.zennelio.view.activity.IntroActivity;

import javax.inject.Inject;

/**
 * First unlock set-up ("createPin"): the PIN is typed twice, stored, then fingerprint is offered
 * where the device has one. The presenter then checks maintenance and the terms, and the
 * storefront continues. After a password reset the token is fetched again first.
 */
public class CreatePinFragment extends LockDialogFragment implements CreatePinContract.View {

    @Inject
    CreatePinPresenter presenter;

    PinCodeView pinCodeView;
    TextView pinTitle;
    TextView pinSubTitle;

    /**
     * Set only by newInstance and kept outside the arguments bundle; a null value counts as false
     * at the check in onViewCreated.
     */
    private Boolean fromResetPassword;
    /**
     * Null while waiting for the first entry; otherwise it holds the entry that the next one must
     * equal.
     */
    private String firstPin;

    public static CreatePinFragment newInstance(Boolean fromResetPassword) {
        CreatePinFragment fragment = new CreatePinFragment();
        fragment.fromResetPassword = fromResetPassword;
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate so that presenter is set before onViewCreated uses it.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_pin, container, false);
        // Binding has to come before setUpChat, which reads the chat views bound here.
        ButterKnife.bind(this, view);
        setUpChat(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is given to the presenter before the listener and the login exist, so every
        // callback has a target.
        presenter.setView(this);
        pinCodeView.setOnPinEnteredListener(this::onPinEntered);
        if (Boolean.TRUE.equals(fromResetPassword)) {
            // Only the reset case starts the login here, with true as its argument; the normal
            // case waits for a stored PIN.
            presenter.onLogin(true);
        }
    }

    /**
     * The first entry is kept; the second must match it, otherwise both are asked again.
     */
    private void onPinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            pinTitle.setText(R.string.confirm_pin);
            pinSubTitle.setText("");
        } else if (firstPin.equals(pin)) {
            presenter.storePin(pin);
        } else {
            firstPin = null;
            pinTitle.setText(R.string.create_pin);
            pinSubTitle.setText(R.string.pin_mismatch);
        }
        // Clearing is posted, so it runs after this listener returns. Trace: 1234 then 1234 stores
        // "1234"; 1234 then 5678 drops firstPin, restores the create title and shows the mismatch
        // text.
        pinCodeView.post(pinCodeView::clear);
    }

    @Override
    void backAction() {
        presenter.backAction();
    }

    /**
     * 2 unlocks by fingerprint from now on, 1 by PIN.
     */
    @Override
    public void onFingerprintAuthDialog() {
        // The progress bar is hidden before the question, so the dialog is not covered by the
        // loading state.
        showLoading(false);
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.use_fingerprint_question))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> presenter.storeAuthMethod(2))
                .setNegativeButton(getString(R.string.no), (dialog, id) -> presenter.storeAuthMethod(1))
                .show();
    }

    @Override
    public void onNavigateToIntro() {
        startActivity(new Intent(getActivity(), IntroActivity.class));
        // The intro activity replaces this one; finishing keeps the user from coming back to the
        // lock.
        requireActivity().finish();
    }

    @Override
    public void onNavigateToWebview() {
        parentView().checkIntroSlider(false);
        // The storefront is told first, then the dialog goes; state loss is allowed because the
        // call can come after the state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void showLoading(boolean isActive) {
        progressBar.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }
}
