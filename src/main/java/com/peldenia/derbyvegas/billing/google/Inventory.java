/*
 * Holds the purchases that queryInventoryAsync fills in, keyed by sku, so each sku maps to at most
 * one purchase; getPurchase gives null for an sku that is not owned.
 */
package com.peldenia.derbyvegas.billing.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's owned purchases, by sku; IabHelper asks only for in-app items. */
public class Inventory
{
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public List<String> getAllOwnedSkus(String itemType)
	{
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}
}
