package com.zennelio.view.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.view.fragment.IntroFragment;
import com.newrelic.agent.android.NewRelic;

/**
 * The launcher. Shows IntroFragment in content_splash with the deep link of a push message
 * (url_bundle, render_type). Opened from a push message it clears the shown ones; opened after a
 * password recovery it says so, since the stored password is no longer the user's.
 */
public class IntroActivity extends BaseActivity implements HasComponent<EtradeComponent> {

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
        // Built before super.onCreate, where restored fragments already ask for it.
        this.initializeInjector();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        NewRelic.setInteractionName("Intro Page");

        if (getIntent().hasExtra("notification")) {
            NotificationManagerCompat.from(this).cancelAll();
        }
        if (getIntent().getBooleanExtra("reset_password_bundle", false)) {
            Toast.makeText(this, R.string.password_recovered, Toast.LENGTH_LONG).show();
        }

        if (getSupportFragmentManager().findFragmentById(R.id.content_splash) == null) {
            IntroFragment fragment = IntroFragment.newInstance(getIntent().getStringExtra("url_bundle"),
                    getIntent().getStringExtra("render_type"));
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content_splash);
        }
    }

    /**
     * The intro's calls are cancelled, then back leaves the app.
     */
    @Override
    public void onBackPressed() {
        IntroFragment fragment = (IntroFragment) getSupportFragmentManager().findFragmentById(R.id.content_splash);
        if (fragment != null) {
            fragment.performBackAction();
        }
        super.onBackPressed();
    }
}
