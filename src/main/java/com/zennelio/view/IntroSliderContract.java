package com.zennelio.view;

import android.content.Context;

import java.util.List;

/**
 * Intro slider contract. Maintenance info and acceptance both take the slides' UID list.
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
         * Takes the UIDs of the slider items, which are accepted once no maintenance is on.
         */
        void getMaintenancePageInfo(List<String> sliderUids);

        void AcceptEnter(List<String> sliderUids);

    }

}
