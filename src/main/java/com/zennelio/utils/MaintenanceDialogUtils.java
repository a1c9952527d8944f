/*
 * Shows a non-cancelable maintenance dialog whose only button relaunches the app from its launch
 * activity and ends the current process. Any exception while building or showing the dialog is
 * logged instead of thrown.
 */
package com.zennelio.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public class MaintenanceDialogUtils {

    public void showDialog(Context context) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Because the dialog is not cancelable, back presses and outside taps cannot dismiss
            // it; pressing the retry button is the only way out.
            builder.setCancelable(false);
            builder.setTitle("¡Regresaremos pronto!");
            builder.setMessage("Lo sentimos, estamos trabajando para volver lo más pronto posible.");

            // Restarts the app from its launch activity
            builder.setPositiveButton("Volver a intentar", (dialog, which) -> {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // makeRestartActivityTask clears the task and makes the launch activity its root.
                Intent intent = Intent.makeRestartActivityTask(launchIntent.getComponent());
                context.startActivity(intent);
                // The process exits right after the intent is started, so the app comes back up in
                // a new process.
                Runtime.getRuntime().exit(0);
                dialog.cancel();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }catch (Exception ex){
            Log.e("Error", String.valueOf(ex));
        }
    }
}
