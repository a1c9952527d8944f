/*
 * Implements ActivityComponent. The builder requires a non-null ActivityModule and
 * ApplicationComponent before build() succeeds. initialize then wraps the module's activity
 * factory so that activity() hands back the same Activity on every call to one component instance.
 */
package com.zennelio.di.components;

import android.app.Activity;

import com.zennelio.di.modules.ActivityModule;
import com.zennelio.di.modules.ActivityModule_ActivityFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

final class DaggerActivityComponent implements ActivityComponent {
  private Provider<Activity> activityProvider;

  private DaggerActivityComponent(ActivityModule activityModule, ApplicationComponent applicationComponent) {
    initialize(activityModule, applicationComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(ActivityModule activityModule, ApplicationComponent applicationComponent) {
    // DoubleCheck runs the factory on the first get() and caches the result under a lock, so each
    // later call, from any thread, returns that same Activity.
    this.activityProvider =
        DoubleCheck.provider(
            ActivityModule_ActivityFactory.create(activityModule));
  }

  @Override
  public Activity activity() {
    return activityProvider.get();
  }

  static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public ActivityComponent build() {
      // If either setter was never called, these checks throw IllegalStateException naming the
      // missing class, so a half-built component is never created.
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerActivityComponent(activityModule, applicationComponent);
    }
  }
}
