/*
 * Checks, under Robolectric, the Android ActionResolver. One test shows an alert box on a real
 * activity and drains the main looper so the dialog exists. It then reads the title, the message
 * and both buttons, clicks them, and checks the Answer callbacks fired in click order. The other
 * test fakes the connected Wi-Fi and checks the name that is reported.
 */
package com.renvirex.starrows.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.ActionResolverAndroid;
import com.renvirex.starrows.utils.ActionResolver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActionResolverAndroidTest {

	@Test
	public void alertBoxShowsItsTextsAndEachButtonCallsItsAnswer() {
		// Callback names are kept in call order, so the final check also proves the mapping: the
		// third string labels the negative button and goes with no(), the fourth labels the
		// positive one and goes with yes().
		final List<String> answers = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ActionResolverAndroid(activity).showAlertBox("Leave?", "The game is lost.", "No", "Yes", new ActionResolver.Answer() {
			public void yes() {
				answers.add("yes");
			}

			public void no() {
				answers.add("no");
			}
		});
		// The dialog is posted through the main looper; idling runs it so getLatestAlertDialog can
		// find it.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
		assertEquals("The game is lost.", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Click handlers may be posted too, so the looper is drained again before the answers are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("no", "yes"), answers);
	}

	@Test
	public void wifiNameComesFromTheWifiService() {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Starrows LAN");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The expected name keeps the double quotes that WifiInfo.getSSID puts around a UTF-8
		// network name, so getWifiName passes that value through unchanged.
		assertEquals("\"Starrows LAN\"", new ActionResolverAndroid(context).getWifiName());
	}
}
