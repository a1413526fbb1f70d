/*
 * Bridges the shared ActionResolver calls to Android: it shows a yes/no alert dialog on the
 * Handler's thread, reads the connected Wi-Fi network name, and reports a fixed true for isRecent.
 */
package com.renvirex.starrows.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

public class ActionResolverAndroid implements ActionResolver {
    private Context appContext;

    public ActionResolverAndroid(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * posts run on that thread.
     */
    private Handler uiThread = new Handler();

    /** Shows the dialog on the UI thread */
    @Override
    public void showAlertBox(final String alertBoxTitle, final String alertBoxMessage,
                             final String buttonNo, final String buttonYes, final Answer answer) {
        // Returns at once; the caller learns the choice later through answer.no() or answer.yes().
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(appContext)
                        .setTitle(alertBoxTitle)
                        .setMessage(alertBoxMessage)
                        .setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                answer.no();
                            }
                        })
                        .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                answer.yes();
                            }
                        }).create().show();
            }
        });
    }

    @Override
    public String getWifiName() {
        // Uses the stored appContext, so it must have Wi-Fi service access.
        WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Android may return the SSID wrapped in double quotes.
        return wifiInfo.getSSID();
    }

    @Override
    public boolean isRecent() {
        // Always true, whatever the device state.
        return true;
    }
}
