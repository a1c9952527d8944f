/*
 * Hosts HelpFragment and builds an EtradeComponent from the application component plus an
 * ActivityModule, exposed through HasComponent.getComponent. The component is built before
 * super.onCreate. The fragment is added only when content_help holds none, so a recreated activity
 * keeps its restored fragment.
 */
package com.zennelio.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.view.fragment.HelpFragment;
import com.newrelic.agent.android.NewRelic;

/**
 * Shows HelpFragment in content_help. HelpFragment asks for CALL_PHONE through this activity
 * (code 1003), so the answer comes here and, when granted, the fragment dials.
 */
public class HelpActivity extends BaseActivity implements HasComponent<EtradeComponent> {

    private static final int PERMISSION_PHONE_CALL_CODE = 1003;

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
        // Built first so the component already exists when super.onCreate restores fragments that
        // may ask for it.
        this.initializeInjector();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        NewRelic.setInteractionName("Help Page");

        // Skipped when the fragment manager has restored a fragment after recreation; adding
        // another would stack a second HelpFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content_help) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), HelpFragment.newInstance(), R.id.content_help);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up again rather than kept in a field, since the fragment may have been recreated
        // while the permission dialog was open.
        HelpFragment fragment = (HelpFragment) getSupportFragmentManager().findFragmentById(R.id.content_help);
        // Dials only when the request code matches and the first result is a grant. An empty
        // grantResults array, as from an interrupted request, counts as denied.
        if (requestCode == PERMISSION_PHONE_CALL_CODE && fragment != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fragment.onPhoneIntent();
        }
    }
}
