/*
 * Shows a no-connection dialog inside a parent fragment, which must implement EtradeContract.View.
 * The try again link rechecks connectivity. When online, it tells the parent to run
 * checkIntroSlider(false) and dismisses itself; otherwise it shows a connection error toast.
 * Pressing back while the dialog is open finishes the whole hosting activity.
 */
package com.zennelio.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.view.EtradeContract;

public class NoNetworkDialogFragment extends BaseDialogFragment {

    private EtradeContract.View mView;

    public static NoNetworkDialogFragment newInstance() {
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Cast once here; a parent fragment that is not an EtradeContract.View makes this throw
        // ClassCastException.
        mView = (EtradeContract.View) getParentFragment();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                getActivity().finish();
            }

            // Returning false leaves the key event unconsumed, so the dialog's default key
            // handling still runs.
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_no_network, container, false);
        // Touches are discarded while another window covers this one.
        view.setFilterTouchesWhenObscured(true);
        ButterKnife.bind(this, view);
        return view;
    }

    private void onNavigateToMainScreen() {
        mView.checkIntroSlider(false);
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.try_again_link)
    void onTryAgain() {
        if(NetworkUtil.isOnline(getContext())){
            onNavigateToMainScreen();
        } else {
            Toast.makeText(getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
