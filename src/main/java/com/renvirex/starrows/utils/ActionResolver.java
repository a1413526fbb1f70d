/*
 * Platform hooks the game calls: a Wi-Fi name, an isRecent flag, and a two-button alert that
 * reports the choice through Answer.
 */
package com.renvirex.starrows.utils;

public interface ActionResolver {
    String getWifiName();

    boolean isRecent();

    void showAlertBox(String alertBoxTitle, String alertBoxMessage, String cancelText, String confirmText, final Answer answer);

    interface Answer {
        void yes();

        void no();
    }
}
