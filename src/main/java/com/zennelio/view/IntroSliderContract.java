package com.zennelio.view;

import android.content.Context;

import java.util.List;

/**
 * Intro slider contract. Maintenance info and acceptance both take a URL list.
 */
public interface IntroSliderContract {

    public interface View {

        void onError(int errorType);

        public Context getContext();

        void showLoading(boolean isActive);

        void onNavigateToIntro();

        void onNavigateToWebview();

    }

    public interface Presenter {

        void backAction();

        /**
         * Takes the list of URLs used for the maintenance check.
         */
        void getMaintenancePageInfo(List<String> listOfURLS);

        void AcceptEnter(List<String> listOfURLS);

    }

}
