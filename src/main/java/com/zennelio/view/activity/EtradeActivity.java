package com.zennelio.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.zennelio.R;
import com.zennelio.di.HasComponent;
import com.zennelio.di.components.DaggerEtradeComponent;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.utils.ActivityUtils;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.fragment.EtradeFragment;
import com.newrelic.agent.android.NewRelic;

/**
 * The storefront: EtradeFragment in content_etrade, over a bottom navigation whose home item
 * reloads the welcome page. Extras: url_bundle and render_type (a push message's page),
 * fromResetPassword (credentials just stored by a password reset) and fromTac (login, terms and
 * reset checks already passed, so the storefront logs straight in).
 */
public class EtradeActivity extends BaseActivity implements HasComponent<EtradeComponent> {

    public static final int NOTIFICATION_PERMISSION_CODE = 100;

    private EtradeComponent etradeComponent;
    private BottomNavigationView bottomNavigation;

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
        this.initializeInjector();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etrade);

        NewRelic.setInteractionName("Etrade Page");

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            EtradeFragment fragment = getEtradeFragment();
            if (item.getItemId() == R.id.nav_home && fragment != null) {
                fragment.refreshWelcomePageNew();
            }
            return true;
        });
        storeShelfwiseCallback(getIntent());

        if (getEtradeFragment() == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), newEtradeFragment(getIntent()), R.id.content_etrade);
        }
    }

    private EtradeFragment newEtradeFragment(Intent intent) {
        return EtradeFragment.newInstance(intent.getStringExtra("render_type"), intent.getStringExtra("url_bundle"),
                intent.getBooleanExtra("fromResetPassword", false), intent.getBooleanExtra("fromTac", false));
    }

    private EtradeFragment getEtradeFragment() {
        return (EtradeFragment) getSupportFragmentManager().findFragmentById(R.id.content_etrade);
    }

    /**
     * A push message tapped while the storefront is open opens its page in a new storefront
     * (unlocked again); the shelf-audit app's callback has the welcome page reload, which then
     * redirects to the audit's page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        EtradeFragment fragment = getEtradeFragment();
        if (storeShelfwiseCallback(intent) && fragment != null) {
            fragment.refreshWelcomePageNew();
        } else if (intent.hasExtra("notification") && intent.hasExtra("url_bundle")) {
            ActivityUtils.rePlaceFragmentOfActivity(getSupportFragmentManager(), newEtradeFragment(intent), R.id.content_etrade);
        }
    }

    /**
     * The callback (shopapp://www.shop.example/etrade?...) carries the audit's query, which
     * EtradePresenter turns into the storefront's shelfwise page.
     */
    private boolean storeShelfwiseCallback(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "shopapp".equals(data.getScheme()) && data.getEncodedQuery() != null) {
            new SharedPrefsUtils(this).preferencesShelfwiseURL(data.getEncodedQuery());
            return true;
        }
        return false;
    }

    /**
     * Hands the device's push token to the Marketing Cloud push module.
     */
    public void setupMarketingCloudNotificationSDK() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SFMCSdk.requestSdk(sfmcSdk -> sfmcSdk.mp(pushModuleInterface ->
                            pushModuleInterface.getPushMessageManager().setPushToken(task.getResult())));
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void showBottomNavigationDrawer(boolean show) {
        bottomNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void selectUrlSpecificBottomNav(String url) {
        if (url != null && url.contains("welcome")) {
            bottomNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == NOTIFICATION_PERMISSION_CODE && granted) {
            setupMarketingCloudNotificationSDK();
        }
    }

    /**
     * Back walks the storefront's history, then asks before closing.
     */
    @Override
    public void onBackPressed() {
        EtradeFragment fragment = getEtradeFragment();
        if (fragment != null) {
            fragment.backPressed();
        } else {
            super.onBackPressed();
        }
    }
}
