/*
 * Hosts the login screen by building the per-activity dependency component, inflating the layout
 * and adding the login fragment once. Back navigation first lets the fragment run its own back
 * step. It then always sends the user to the intro screen instead of using the default back
 * behaviour.
 */
package com.zennelio.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.view.fragment.LoginFragment;
import com.newrelic.agent.android.NewRelic;

public class LoginActivity extends BaseActivity implements HasComponent<EtradeComponent> {

    private EtradeComponent etradeComponent;

    private void initializeInjector() {
        this.etradeComponent = DaggerEtradeComponent.builder().applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule()).build();
    }

    @Override
    public EtradeComponent getComponent() {
        return this.etradeComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The component is built before super.onCreate so that fragments restored there can
        // already get it from getComponent.
        this.initializeInjector();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        NewRelic.setInteractionName("Login Page");

        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_login);

        // Adding the fragment only when none is found avoids a duplicate after the activity is
        // recreated.
        if (loginFragment == null) {
            LoginFragment fragment = LoginFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content_login);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. Back always starts the intro activity with a
        // left-in/right-out slide and then finishes this one, so the login screen does not stay
        // underneath.
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.content_login);
        if (fragment != null) {
            fragment.performBackAction();
        }
       Intent intent = new Intent(this, IntroActivity.class);
       startActivity(intent);
       overridePendingTransition(R.anim.left_in , R.anim.right_out);
       finish();
    }

}
