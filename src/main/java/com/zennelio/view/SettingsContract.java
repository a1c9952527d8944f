package com.zennelio.view;

/**
 * Pairs the settings view with its presenter. The presenter resets the PIN, switches the user and
 * picks PIN or fingerprint. The view shows or hides each option and reports when no fingerprint is
 * enrolled.
 */
public interface SettingsContract {


    public interface View {

        void onError(int errorType);

        void onNavigateToLogin();

        void onNavigateToEtrade();

        void showPinOption();

        void hidePinOption();

        void showFpOption();

        void hideFpOption();

        void setShowLoadingUi(boolean show);

        void onNoFingerprintEnrolled();
    }

    public interface Presenter {

        void performBack();

        void onResetPin();

        void onSwitchUser();

        boolean isFingerprintIsAvalible();

        void onUsePin();

        void onUseFingerprint();
    }

}
