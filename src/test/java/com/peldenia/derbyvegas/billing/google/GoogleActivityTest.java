package com.peldenia.derbyvegas.billing.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.StoreService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest
{
	/**
	 * One priced sku; any other sku has no price.
	 */
	static final Map<String, String> PRICES = Map.of("gem", "$0.99");
	/**
	 * The message the game receives both for a refused buy and for a purchase attempted before
	 * setup.
	 */
	static final String CANCELED = "NativeManager OnItemPurchaseError billing canceled.";

	/** The store stand-in made to answer paid, by test code alone. */
	static class PaidStore extends StoreService
	{
		PaidStore()
		{
			super(PRICES);
		}

		/**
		 * Adds an owned purchase, which getPurchases then reports and consumePurchase can remove
		 * by its token.
		 */
		void own(String token, String sku, String json, String signature)
		{
			mOwned.put(token, new String[] {sku, json, signature});
		}

		boolean owns(String token)
		{
			return mOwned.containsKey(token);
		}

		/**
		 * Leaves out RESPONSE_CODE, which getInt reads as 0, and returns a pending intent for an
		 * empty Intent, so launchPurchaseFlow goes ahead without a store screen.
		 */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}

	private GoogleActivity mActivity;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(GoogleActivity.class).setup().get();
	}

	private void initBilling(StoreService store, String publicKey)
	{
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Store"), store);
		mActivity.initPurchaseProcess(publicKey);
		// Idling runs the posted onServiceConnected, and with it the setup listener, before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts a buy and then feeds its result straight back under the activity's own request code,
	 * as the store's activity would.
	 */
	private void purchase(int resultCode, String json, String signature)
	{
		mActivity.purchaseItem("gem");
		mActivity.onActivityResult(mActivity.mRequestCode, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	/** Runs the main looper until the billing threads are done. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about five seconds, and returns quietly when time runs
		// out; the caller's assert then reports it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the game received through UnitySendMessage. */
	private static List<String> messages()
	{
		// Each entry is the game object, method and message joined by spaces, as the stub logs
		// them.
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
	}

	@Test
	public void startFromManifestMakesMessageDialog()
	{
		// The launcher intent from the manifest resolves to GoogleActivity.
		Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage("com.peldenia.derbyvegas");
		assertEquals(GoogleActivity.class.getName(), launch.getComponent().getClassName());
		assertNotNull(mActivity.mMessageDlg);
	}

	@Test
	public void textureSizeFromDevice()
	{
		assertEquals(0, mActivity.glGetIntegerv() + mActivity.getMaxImageSize());
	}

	@Test
	public void setupFailureShowsAlert()
	{
		// The BIND intent now fails, so startSetup reports code 3 with its message, and the alert
		// shows both.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		initBilling(new StoreService(PRICES), "key");
		assertEquals("<INApp Initiailize error> [3] Billing service unavailable on device.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void setupConsumesOwnedItems() throws Exception
	{
		PaidStore store = new PaidStore();
		// An empty signature is enough here, because the inventory query does not verify
		// signatures.
		store.own("t1", "gem", "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}", "");
		initBilling(store, "key");
		// Consuming runs on IabHelper's worker threads, so the test waits for the token to leave
		// the store.
		await(() -> !store.owns("t1"));
		assertFalse(store.owns("t1"));
	}

	@Test
	public void purchaseUnpaidOrBeforeSetupIsCancelled()
	{
		// With no service yet the game still hears a cancel; after setup, the plain store refuses
		// the buy.
		mActivity.purchaseItem("gem");
		initBilling(new StoreService(PRICES), "key");
		mActivity.purchaseItem("gem");
		assertEquals(List.of(CANCELED, CANCELED), messages());
	}

	@Test
	public void purchasePaidCompletesOnlyWhenVerified() throws Exception
	{
		// A real key pair, so verifyPurchase accepts only JSON signed with its private key.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		PaidStore store = new PaidStore();
		initBilling(store, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		String json = "{\"orderId\":\"o1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
		signer.update(json.getBytes());
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		store.own("t1", "gem", json, signature);
		purchase(Activity.RESULT_OK, json, signature);
		// Waits for the first message before the next purchase starts.
		await(() -> !messages().isEmpty());
		// Changing o1 to o2 breaks the signature, so verification fails and the game hears a
		// cancel.
		purchase(Activity.RESULT_OK, json.replace("o1", "o2"), signature);
		// RESULT_CANCELED gives -1005, which also reaches the game as a cancel.
		purchase(Activity.RESULT_CANCELED, json, signature);
		// The completion message joins sku, JSON, signature and order id with this separator.
		String d = "!@#$^^!@#$";
		assertEquals(List.of("NativeManager OnItemPurchaseComplete gem" + d + json + d + signature + d + "o1", CANCELED, CANCELED), messages());
	}

	@Test
	public void itemPriceFromStore()
	{
		initBilling(new StoreService(PRICES), "key");
		mActivity.purchaseItemInfo("gem");
		mActivity.purchaseItemInfo("sword");
		assertEquals(List.of("NativeManager OnPurchaseItemInfo $0.99", "NativeManager OnPurchaseItemInfo "), messages());
	}

	@Test
	public void quitClosesHelperAndFinishes()
	{
		initBilling(new StoreService(PRICES), "key");
		mActivity.quit();
		// One unbound connection shows that quit disposed the helper.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void progressDialogShownUpdatedAndHidden()
	{
		mActivity.showProgressDialog("Loading");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A second show reuses the same dialog and only changes its message.
		mActivity.showProgressDialog("Saving");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Saving", shadowOf(dialog).getMessage().toString());
		mActivity.hideProgressDialg();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toastShowsText()
	{
		mActivity.showToast("Welcome");
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userKeyIsAndroidId()
	{
		Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2f9a1d");
		// The id comes back exactly as stored.
		assertEquals("5c2f9a1d", mActivity.getUserKey());
	}

	@Test
	public void moveToMarketViewsUrl()
	{
		// Expects an ACTION_VIEW intent carrying the given URL as its data.
		mActivity.moveToMarket("market://details?id=com.peldenia.derbyvegas");
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.peldenia.derbyvegas"), intent.getData());
	}
}
