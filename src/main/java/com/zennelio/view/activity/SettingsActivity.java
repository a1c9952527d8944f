/*
 * Hosts the settings screen by building the per-activity dependency component, inflating the
 * layout and adding the settings fragment only if the container is empty. On back, the fragment
 * performs its own back step and then the default back behaviour closes the activity.
 */
package com.zennelio.view.activity;

import android.os.Bundle;

import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.view.fragment.SettingsFragment;
import com.newrelic.agent.android.NewRelic;

public class SettingsActivity extends BaseActivity implements HasComponent<EtradeComponent>{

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
        // The component must exist before super.onCreate, because restored fragments may call
        // getComponent during it.
        this.initializeInjector();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        NewRelic.setInteractionName("Setting Page");

        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_settings);
        // A fragment that survived recreation is reused rather than stacked with a new one.
        if (settingsFragment == null) {
            SettingsFragment fragment = SettingsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content_settings);
        }
    }

    @Override
    public void onBackPressed() {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content_settings);
        if (fragment != null) {
            fragment.performBackAction();
        }
        // Unlike the login screen, the default back handling runs after the fragment's step, so
        // the user returns to whichever screen started this one.
        super.onBackPressed();
    }
}
