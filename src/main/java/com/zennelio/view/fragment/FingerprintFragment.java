/*
 * Unlocks with the fingerprint sensor in a dialog that cannot be cancelled, driven by the injected
 * presenter. onResume prepares the keystore and onPause stops listening, so the sensor is used
 * only while the dialog is resumed. The presenter reports back through onSuccess, onError and
 * onNavigateToPin. Success logs an analytics event and hands the next step to the parent
 * storefront view. Switching to the PIN asks that parent to show the PIN dialog and then dismisses
 * this one.
 */
package com.zennelio.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.EtradeAnalytics;
import com.zennelio.presenter.FingerprintPresenter;
import com.zennelio.utils.AnalyticsConstants;
import com.zennelio.view.FingerprintContract;

import javax.inject.Inject;

/**
 * Unlock by fingerprint ("enterFinger"). The sensor listens while the dialog is in front; a
 * matching finger runs the presenter's login chain, and cancel switches to the PIN for good.
 */
public class FingerprintFragment extends LockDialogFragment implements FingerprintContract.View {

    @Inject
    FingerprintPresenter presenter;

    ImageView mIcon;
    TextView mErrorTextView;

    public static FingerprintFragment newInstance() {
        FingerprintFragment fragment = new FingerprintFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection in onCreate makes presenter ready for onViewCreated and onResume.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        ButterKnife.bind(this, view);
        setUpChat(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is set before onResume, so the keystore step can report back.
        presenter.setView(this);
    }

    /**
     * Without a usable key (lock screen removed, fingers changed) the PIN takes over.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // This runs on every resume, so the check repeats each time the dialog comes back to
            // the front.
            presenter.initKeystore();
        } catch (RuntimeException e) {
            Log.e("Error", String.valueOf(e));
            presenter.onChangeToPin();
        }
    }

    @Override
    public void onPause() {
        // Listening stops before the superclass pause, while the dialog is still in front.
        presenter.stopListening();
        super.onPause();
    }

    @Override
    void backAction() {
        presenter.backAction();
    }

    void onOpenSettings() {
        openSettings();
    }

    void onCancel() {
        // The cancel action does not dismiss anything itself; the presenter answers through
        // onNavigateToPin.
        presenter.onChangeToPin();
    }

    @Override
    public void onNavigateToPin() {
        // The parent shows the PIN dialog before this one is dismissed, so the lock is never left
        // without a dialog.
        parentView().onEnterPin();
        dismissAllowingStateLoss();
    }

    @Override
    public void onSuccess() {
        // The event is logged while requireActivity still has an activity, before the dismiss.
        new EtradeAnalytics(requireActivity().getApplicationContext()).logEvent(AnalyticsConstants.LOGIN_FINGERPRINT);
        parentView().checkIntroSlider(false);
        dismissAllowingStateLoss();
    }

    /**
     * A finger that does not match; the sensor keeps listening.
     */
    @Override
    public void onError() {
        // Only the text changes; the dialog stays open for another try.
        mErrorTextView.setText(R.string.fingerprint_not_recognized);
    }
}
