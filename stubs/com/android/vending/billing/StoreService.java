// Stand-in for the store's billing service, answering unpaid: v3 supported, nothing owned,
// every buy cancelled by the user, sku details from the prices it is given.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StoreService extends IInAppBillingService.Stub
{
	protected final Map<String, String> mPrices;
	// purchase token -> { sku, purchase data, signature }
	protected final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public StoreService(Map<String, String> prices)
	{
		mPrices = prices;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (mPrices.containsKey(sku))
			{
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":" + JSONObject.quote(mPrices.get(sku)) + "}");
			}
		}
		// No RESPONSE_CODE is set here, unlike in the store's reply.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1); // BILLING_RESPONSE_RESULT_USER_CANCELED
		return bundle;
	}

	/**
	 * The store's service also returns RESPONSE_CODE and INAPP_CONTINUATION_TOKEN; both are
	 * missing here, and getInt reads the absent code as 0.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle bundle = new Bundle();
		String[] keys = {"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"};
		for (int i = 0; i < keys.length; i++)
		{
			ArrayList<String> list = new ArrayList<String>();
			for (String[] purchase : mOwned.values())
			{
				list.add(purchase[i]);
			}
			bundle.putStringArrayList(keys[i], list);
		}
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? 0 : 8; // 8: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
	}
}
