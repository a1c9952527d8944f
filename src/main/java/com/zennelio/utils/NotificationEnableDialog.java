/*
 * Builds a non-cancelable dialog that asks the user to turn on notifications, and shows it at most
 * once per stored flag. Remotely stored text, read through SharedPrefsUtils, replaces the default
 * Spanish texts. The positive button opens the app's notification settings; the negative button
 * and the close icon only dismiss. The dialog appears only when notifications are enabled (true
 * when unset) and the shown flag is still false.
 */
package com.zennelio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennelio.R;

public class NotificationEnableDialog {


    /**
     * Lint's newer-API check is silenced because Settings.ACTION_APP_NOTIFICATION_SETTINGS and
     * Settings.EXTRA_APP_PACKAGE come from API 26. The dialog is built and wired on every call,
     * even when the preference checks then keep it hidden.
     */
    @SuppressLint("NewApi")
    public void showDialog(final  Activity activity)  {
        try{

        String title = "¡No te pierdas de nuestras ofertas y promociones!";
        String buttonGoSetting ="Si quiero";
        String description="Asegurate de recibir las últimas promociones, novedades y productos en existencia.";
        String buttonNegativeText ="Recuérdame más tarde";
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touch cannot close it, so only the three clickable views below
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_notification_enable);
        SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(activity.getApplicationContext());
        String notificationEnableData = sharedPrefsUtils.getNotificationEnableData();
        // Texts configured remotely override the defaults above
        if(notificationEnableData!=null){
            // The stored value must be an array whose first element holds title, description,
            // notifyMeText and mayBeLaterText. Fields are replaced in that order, so if
            // notifyMeText is missing, title and description take the remote text and both buttons
            // keep their defaults.
            try{
                JsonParser parser = new JsonParser();
                JsonArray details = parser.parse(notificationEnableData).getAsJsonArray();
                JsonObject texts =  details.get(0).getAsJsonObject();
                title = texts.get("title").getAsString();
                description = texts.get("description").getAsString();
                buttonGoSetting = texts.get("notifyMeText").getAsString();
                buttonNegativeText = texts.get("mayBeLaterText").getAsString();

            }
            catch (Exception exception){
                exception.printStackTrace();
            }

        }

        TextView titleView =  dialog.findViewById(R.id.tittleText);
        titleView.setText(title);
        TextView text_discription =dialog.findViewById(R.id.text_discription);
        text_discription.setText(description);

        Button positive =  dialog.findViewById(R.id.button_positive);
        positive.setText(buttonGoSetting);

        positive.setOnClickListener((v) -> {
            dialog.dismiss();

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The settings screen is started from the application context, which Android requires
            // to carry FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("app_package", activity.getApplication().getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getApplication().getPackageName());
            activity.getApplication().startActivity(intent);
        });



        Button negative =  dialog.findViewById(R.id.button_negative);
        negative.setText(buttonNegativeText);
        negative.setOnClickListener((v) -> dialog.dismiss());

            ImageView image_close =  dialog.findViewById(R.id.image_close);
            image_close.setOnClickListener((v) -> dialog.dismiss());

            if(sharedPrefsUtils.getNotificationEnable()){
                if(!sharedPrefsUtils.getNotificationEnableDialogShown()){
                    // The flag is written before show(), so later calls skip the dialog even if
                    // this one is never answered.
                    sharedPrefsUtils.prefNotificationEnableDialogShown(true);
                    dialog.show();
                }
            }



        }

        catch (Exception exception){

        }

    }
}
