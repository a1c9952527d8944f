package com.zennelio.view;

import android.content.Context;

import java.net.HttpCookie;
import java.util.List;

/**
 * Pairs a chat screen's view with its presenter. The view reports errors and loading state and
 * takes two flags through chatFlag. The presenter's back action takes a list of HTTP cookies.
 */
public interface ChatContract {

    public interface View {

        void onError(int errorType);

        public Context getContext();

        void setShowLoadingUi(boolean show);

        void chatFlag(boolean webChatFlag,boolean chatBotFlag );

    }

    public interface Presenter {

        void backAction(List<HttpCookie> list);
        void getChatFlag();

    }

}
