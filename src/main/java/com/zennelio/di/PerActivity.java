/*
 * Dagger scope annotation: a binding with it lives once per scoped component.
 */
package com.zennelio.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
