/*
 * Dagger factory that builds SharedPrefsUtils through its injected constructor. create wraps an
 * EtradePreferences provider. Each get() asks that provider for an instance and passes it to
 * newInstance, returning a new SharedPrefsUtils every time, with no instance cached here.
 */
package com.zennelio.utils;

import com.zennelio.data.local.EtradePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPrefsUtils_Factory implements Factory<SharedPrefsUtils> {
	private final Provider<EtradePreferences> etradePreferencesProvider;
	
	public SharedPrefsUtils_Factory(
			Provider<EtradePreferences> etradePreferencesProvider) {
		this.etradePreferencesProvider = etradePreferencesProvider;
	}

	@Override 
	public SharedPrefsUtils get() {
		return newInstance(etradePreferencesProvider.get());
	}

	public static SharedPrefsUtils_Factory create(
			Provider<EtradePreferences> etradePreferencesProvider) {
		return new SharedPrefsUtils_Factory(etradePreferencesProvider);
	}

	/** Proxies {@link SharedPrefsUtils#SharedPrefsUtils(EtradePreferences)}. */
	public static SharedPrefsUtils newInstance(EtradePreferences etradePreferences) {
		return new SharedPrefsUtils(etradePreferences);
	}
}
