/*
 * Hosts the legal-information screen by building a per-activity dependency component from the
 * application and activity modules, inflating the layout, naming the monitoring interaction, and
 * placing the legal fragment in its container only when none is already there. Fragments can fetch
 * the component through getComponent.
 */
package com.zennelio.view.activity;

import android.os.Bundle;

import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.view.fragment.LegalInfoFragment;
import com.newrelic.agent.android.NewRelic;

public class LegalInfoActivity extends BaseActivity implements HasComponent<EtradeComponent> {

    private EtradeComponent etradeComponent;

    @Override
    public EtradeComponent getComponent() {
        return this.etradeComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The component is built before super.onCreate, so getComponent already returns it when
        // fragments restored during super.onCreate first ask for it.
        this.initializeInjector();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_legal_info);

        NewRelic.setInteractionName("Legal Info Page");

        LegalInfoFragment legalInfoFragment = (LegalInfoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_legalinfo);
        // After a configuration change the fragment manager restores the existing fragment. Adding
        // one only when the lookup returns null keeps a second copy out of the container.
        if (legalInfoFragment == null) {
            LegalInfoFragment fragment = LegalInfoFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content_legalinfo);
        }

    }

    private void initializeInjector() {
        this.etradeComponent = DaggerEtradeComponent.builder().applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule()).build();
    }
}
