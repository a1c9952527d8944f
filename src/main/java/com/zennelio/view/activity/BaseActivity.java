package com.zennelio.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennelio.EtradeApplication;
import com.zennelio.di.components.ApplicationComponent;
import com.zennelio.di.modules.ActivityModule;

/**
 * Base Activity: gives subclasses the application component and an ActivityModule for this
 * activity, from which they build their own components.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getApplicationComponent().inject(this);
    }

    /**
     * Get the Main Application component for dependency injection.
     */
    protected ApplicationComponent getApplicationComponent() {
        return ((EtradeApplication) getApplication()).getApplicationComponent();
    }

    /**
     * Get an Activity module for dependency injection.
     */
    protected ActivityModule getActivityModule() {
        return new ActivityModule(this);
    }
}
