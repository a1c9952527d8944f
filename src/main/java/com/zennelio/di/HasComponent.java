package com.zennelio.di;

/**
 * Interface that abstract a component holder.
 *
 * <p>The Component instance contained in this contract can be obtained by
 * invoking {@link #getComponent()}.
 *
 */
public interface HasComponent<C> {
    /**
     * Typed by C so callers receive the component without casting.
     */
    C getComponent();
}
