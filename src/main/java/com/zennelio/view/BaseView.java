/*
 * View side of a view-presenter pair, handed its presenter of type T.
 */
package com.zennelio.view;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
