/*
 * Empty Dagger module; it adds no bindings to the components that list it.
 */
package com.zennelio.di.modules;

import dagger.Module;

@Module
public class EtradeModule {
}
