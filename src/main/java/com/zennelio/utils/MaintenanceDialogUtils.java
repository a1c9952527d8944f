package com.zennelio.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public class MaintenanceDialogUtils {

    public void showDialog(Context context) {
        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            // The dialog cannot be dismissed, so retrying is the only way out.
            dialog.setCancelable(false);
            dialog.setTitle("¡Regresaremos pronto!");
            dialog.setMessage("Lo sentimos, estamos trabajando para volver lo más pronto posible.");

            // Restarts the app from its launch activity
            dialog.setPositiveButton("Volver a intentar", (dialog1, which) -> {
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                Intent intent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                // The restart activity is started before the process exits, so the relaunch is
                // already handed to the system.
                context.startActivity(intent);
                Runtime.getRuntime().exit(0);
                dialog1.cancel();
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }catch (Exception ex){
            Log.e("Error", String.valueOf(ex));
        }
    }
}
