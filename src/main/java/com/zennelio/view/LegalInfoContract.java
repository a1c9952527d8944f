package com.zennelio.view;

import android.content.Context;

import java.io.File;

/**
 * Pairs the legal-information view and presenter: a PDF is downloaded by URL, then shown as a file
 * or reported as failed.
 */
public interface LegalInfoContract {


    public interface View {

        void onNavigateToLogin();

        void onShowPdf(File pdf);

        void onDownloadFail(String url);

        void onGeneralErrorToast();

        Context getContext();
    }

    public interface Presenter {


        void onDownloadPdf(String url);

        void onActionBack();
    }

}
