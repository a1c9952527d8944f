/*
 * Static helpers that build and show the two popups on a given context; nothing is kept between
 * calls.
 */
package com.zennelio.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.R;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked-user and wrong-credentials popups of the PIN and fingerprint screens, with the
 * backend's texts.
 */
final class UserPopups {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private UserPopups() {
    }

    /**
     * Only the close icon dismisses it. The texts the backend left out are skipped.
     */
    static void showBlocked(Context context, UserBlockedInfo info) {
        // A plain Dialog with its own layout and theme; the transparent window background lets the
        // layout draw the popup's shape.
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.blockeduser_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        List<String> lines = new ArrayList<>();
        // The order is fixed: first message, phone, second message, mail title, mail text.
        // Example: "A", null, "", "B", "C" joins to "A\nB\nC".
        for (String line : new String[]{info.getMessage1(), info.getPhoneText(), info.getMessage2(), info.getMailTitle(), info.getMailText()}) {
            if (line != null && !line.isEmpty()) {
                lines.add(line);
            }
        }
        ((TextView) dialog.findViewById(R.id.block_content)).setText(TextUtils.join("\n", lines));
        ((TextView) dialog.findViewById(R.id.block_title)).setText(info.getTitle());
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(view -> dialog.dismiss());
        // Not cancellable, so the back key and taps outside do nothing; only the close icon
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    static void showWrongUser(Context context, WrongCredModel model, Runnable onGetHelp) {
        // The message is read as HTML. Try again only closes the popup; get help runs the caller's
        // action, which here opens the help screen.
        new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(model.getMessage()))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                .setNegativeButton(context.getString(R.string.get_help), (dialog, id) -> onGetHelp.run())
                .show();
    }
}
