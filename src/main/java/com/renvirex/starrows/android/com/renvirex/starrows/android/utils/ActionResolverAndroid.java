/*
 * Connects shared game code to Android for yes/no dialogs and the current Wi-Fi network name. The
 * handler is created in the constructor, and dialog building is posted to its thread so that
 * callers on other threads can ask for a dialog. The answer comes back later through the
 * callbacks.
 */
package com.renvirex.starrows.android.com.renvirex.starrows.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.renvirex.starrows.utils.ActionResolver;

public class ActionResolverAndroid implements ActionResolver {

    private Context appContext;
    private Handler uiThread;

    public ActionResolverAndroid(Context appContext) {
        // A no-argument Handler binds to the looper of the thread running this constructor, so
        // construct it on the thread that may show dialogs.
        this.uiThread = new Handler();
        this.appContext = appContext;
    }

    public void showAlertBox(final String alertBoxTitle, final String alertBoxMessage, final String cancelText, final String confirmText, final Answer answer) {

        // Returns at once without waiting; the user's choice reaches the caller only through
        // answer.yes() or answer.no().
        uiThread.post(new Runnable() {

            public void run() {
                new AlertDialog.Builder(appContext)
                        .setTitle(alertBoxTitle)
                        .setMessage(alertBoxMessage)
                        .setNegativeButton(cancelText, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the handler's thread, not on the thread that called
                                // showAlertBox.
                                answer.no();
                            }
                        })
                        .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.yes();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    @Override
    public String getWifiName() {
        WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo ();
        // Android returns the SSID in double quotes when it decodes as UTF-8, so callers comparing
        // names may need to strip them.
        return info.getSSID();
    }

    @Override
    public boolean isRecent() {
        // Reports true unconditionally.
        return true;
    }
}
