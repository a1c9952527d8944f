/*
 * Builds a translucent, title-less dialog whose window draws the system bar backgrounds and, on
 * API 21 and later, has a transparent status bar that callers may recolour. Its decor view gets a
 * fixed id so it can be found by id, and the back key is ignored.
 */
package is.leap.android.aui.ui.assist.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.view.Window;
import android.view.WindowManager;

import is.leap.android.aui.R;

public class TranslucentDialog extends Dialog {

    public TranslucentDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The window must draw system bar backgrounds for a status bar colour to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setId(R.id.decor_leap_dialog_root);
        // Window.setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Requests a window without a title; an AndroidRuntimeException thrown by the request is ignored.
     *
     * @see android.R.style#Theme_Translucent_NoTitleBar
     */
    public void requestNoTitle() {
        try {
            // requestWindowFeature throws AndroidRuntimeException once the content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException ase) {
            // ignored
        }
    }

    public void setStatusBarColor(int statusBarColor) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Empty, so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        // keep it empty
    }
}
