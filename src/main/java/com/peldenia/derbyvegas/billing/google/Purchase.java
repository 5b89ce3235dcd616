/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text and the signature
 * beside the fields it extracts; malformed JSON throws, and a missing field reads as an empty
 * string through optString.
 */
package com.peldenia.derbyvegas.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it: its JSON data and the store's signature of it. */
public class Purchase
{
	String mOrderId;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}
}
