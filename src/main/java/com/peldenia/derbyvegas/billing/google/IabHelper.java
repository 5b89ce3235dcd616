/*
 * Turns the store's billing service into a callback API. startSetup binds the service and keeps
 * its binder in mService, which every later call reads, so setup must have connected before
 * inventory, purchase or consume run. queryInventoryAsync and consumeAsync make the blocking
 * service call on a new thread and post the listener back to the main looper through mHandler.
 * launchPurchaseFlow starts the store's buy screen and remembers the request code and listener;
 * the host activity must pass its onActivityResult to handleActivityResult, which checks the
 * signature before it reports a Purchase. dispose unbinds the service and clears the shared state.
 */
package com.peldenia.derbyvegas.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/** In-app billing v3: binds the store's billing service and runs setup, inventory, purchase and consume through it. */
public class IabHelper
{
	/**
	 * Gets the v3 support code for inapp items, or -1001 if that query throws, or code 3 when the
	 * bind itself fails; in that last case it is called before startSetup returns.
	 */
	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	/**
	 * Called on the main thread; after a parse error the inventory keeps any purchases that were
	 * added before it, possibly none.
	 */
	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Gets a Purchase only on success; every failure passes null.
	 */
	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Called on the main thread, with the same purchase that was given to consumeAsync.
	 */
	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Beside the service's response codes, the helper's own: -1001 remote exception, -1002 bad response,
	// -1003 verification failed, -1004 purchase flow not started, -1005 user cancelled.
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private String mPublicKey;
	private ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper, so results from the worker threads reach listeners on the UI
	 * thread, whichever thread built the helper.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Together with mPurchaseListener, marks the one purchase in flight; a second successful
	 * launchPurchaseFlow overwrites both, so only the latest flow's result is matched.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose.
	 */
	IInAppBillingService mService;

	public IabHelper(Context ctx, String publicKey)
	{
		mContext = ctx;
		mPublicKey = publicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				try
				{
					// Asks about API version 3 and inapp items; 0 means supported, and any other
					// code is passed on as the setup result.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 support, response " + response));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(-1001, "Remote exception in setup."));
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Calls already running keep the service they captured; only calls made after this
				// see null.
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits the bind to the store's app; when bindService returns false,
		// no connection callback follows, so the failure is reported here instead.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Read once on the calling thread, so the worker keeps using this binder even if dispose
		// clears mService meanwhile.
		final IInAppBillingService service = mService;
		new Thread(() ->
		{
			final Inventory inventory = new Inventory();
			IabResult result;
			try
			{
				// A null continuation token asks for the first page, and no later page is
				// requested.
				Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				int response = owned.getInt("RESPONSE_CODE");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The loop runs only when the response is 0, and it pairs data and signatures by
				// index. For example, lists [A, B] and [sA, sB] give Purchase(A, sA) and
				// Purchase(B, sB), keyed by sku, so a second entry with the same sku replaces the
				// first.
				for (int i = 0; response == 0 && i < data.size(); i++)
				{
					Purchase purchase = new Purchase(data.get(i), signatures.get(i));
					inventory.mPurchaseMap.put(purchase.mSku, purchase);
				}
				result = new IabResult(response, "Inventory refresh, response " + response);
			}
			catch (RemoteException | JSONException e)
			{
				// Malformed purchase JSON gives -1002; a binder failure gives -1001.
				result = new IabResult(e instanceof JSONException ? -1002 : -1001, "Error refreshing inventory: " + e);
			}

			final IabResult finalResult = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// Sends an empty developer payload; the bundle carries BUY_INTENT only when the
			// response is 0.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once the intent is in hand, so a refused request leaves any earlier
			// pending purchase as it was.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back to the activity's onActivityResult under requestCode; the
			// fill-in intent and all flags are empty.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | SendIntentException e)
		{
			// Cleared so that no later activity result is taken as this purchase's.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to start purchase flow: " + e), null);
		}
	}

	/** Ends the purchase started by launchPurchaseFlow; true when the result is that purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback runs, so the listener fires at most once, and a purchase
		// started from inside the callback keeps its own listener.
		mPurchaseListener = null;

		// Any result code but RESULT_OK gives -1005, and RESULT_OK with no data gives -1002;
		// otherwise the extra is used, and a missing extra counts as 0. For example, RESULT_OK
		// with RESPONSE_CODE 7 reports 7.
		int response = resultCode != Activity.RESULT_OK ? -1005
				: data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		if (response != 0)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed or cancelled."), null);
			return true;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Checked before parsing, so a payload that does not match its signature never becomes a
		// Purchase.
		if (!verifyPurchase(purchaseData, signature))
		{
			listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed."), null);
			return true;
		}
		try
		{
			// The Purchase constructor can throw JSONException, which the catch below reports as
			// -1002.
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseData, signature));
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/** True only when signature is the SHA1withRSA signature of purchaseData under the helper's public key; missing data fails. */
	private boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			// mPublicKey must be the Base64 text of an X.509-encoded RSA public key; a malformed
			// key ends in the catch as a failed verification and is not thrown.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Null data or signature, bad Base64 and a missing algorithm all come out as false
			// here.
			return false;
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		// Captured for the worker thread for the same reason as in queryInventoryAsync.
		final IInAppBillingService service = mService;
		new Thread(() ->
		{
			IabResult result;
			try
			{
				// Consumes by token alone; the sku appears only in the message.
				int response = service.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
				result = new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.mSku);
			}
			catch (RemoteException e)
			{
				result = new IabResult(-1001, "Remote exception while consuming " + purchase.mSku);
			}

			final IabResult finalResult = result;
			// A null listener is allowed: the consume still runs, and only its report is dropped.
			if (listener != null)
			{
				mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
			}
		}).start();
	}

	/**
	 * A second call finds mServiceConn null and only clears the fields; threads that have already
	 * started keep the service they captured.
	 */
	public void dispose()
	{
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}
}
