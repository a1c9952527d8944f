/*
 * Presenter for a help screen that turns the back, reset-password and call actions into calls on
 * the view it holds. setView must be called before any action, since each action calls the view
 * directly.
 */
package com.zennelio.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zennelio.di.PerActivity;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.HelpContract;

import javax.inject.Inject;

@PerActivity
public class HelpPresenter implements HelpContract.Presenter {

    private HelpContract.View view;
    private final SharedPrefsUtils preferences;
    private final Context context;

    @Inject
    public HelpPresenter(SharedPrefsUtils preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    public void setView(HelpContract.View view) {
        this.view = view;
    }

    /***
     * Action for the back button
     */

    @Override
    public void onActionBack() {
        view.onNavigateToLogin();
    }

    @Override
    public void onResetPassword() {
        // The URL comes from stored preferences, and when none is stored the action does nothing.
        // The query flag is appended as is, so a stored value such as /reset opens as
        // /reset?channelmobile=true.
        String forgotPasswordUrl = preferences.getForgotPasswordUrl();
        if (forgotPasswordUrl != null) {
            view.onOpenWrapper(forgotPasswordUrl+"?channelmobile=true",true);
        }
    }

    /***
     * Action to phone
     * Check Permission
     */

    @Override
    public void onCheckForPermission() {
        // The CALL_PHONE permission is checked on every tap, so a grant or revoke since the last
        // tap takes effect. Only a granted result goes on to the call, and any other result asks
        // the view to request the permission.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            /***
             * permission granted (make phone call intent)
             */
            view.onPhoneIntent();
        } else {
            /***
             * request Permission
             */

            view.onAskForPermission();
        }
    }
}
