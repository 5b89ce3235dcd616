/*
 * Drives the game's billing and utility calls under Robolectric against a fake store and prints
 * what each one produces; it asserts nothing.
 */
package com.peldenia.derbyvegas;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.StoreService;
import com.peldenia.derbyvegas.billing.google.GoogleActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start, not a test: does the host's part and makes the game's calls (mvn -B -q test -Dtest=Example). */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		// bindService is answered with this in-process StoreService, which prices only gem_10 and
		// gem_50.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "StoreService"), new StoreService(Map.of("gem_10", "$0.99", "gem_50", "$3.99")));
		GoogleActivity activity = Robolectric.buildActivity(GoogleActivity.class).setup().get();
		// Sets ANDROID_ID, which getUserKey returns, before it is printed.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		activity.initPurchaseProcess("game's public key");
		// Runs the posted connection callback; without this idle the helper would have no service
		// for the calls below.
		shadowOf(Looper.getMainLooper()).idle();
		activity.purchaseItemInfo("gem_10");
		// gem_99 is not in the store's price map.
		activity.purchaseItemInfo("gem_99");
		// The plain StoreService refuses every buy, so this takes the cancel path.
		activity.purchaseItem("gem_50");
		System.out.println("getUserKey: " + activity.getUserKey());
		System.out.println("glGetIntegerv: " + activity.glGetIntegerv());
		activity.showToast("Welcome to the track");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		activity.quit();
		System.out.println("quit, finishing: " + activity.isFinishing());
	}
}
