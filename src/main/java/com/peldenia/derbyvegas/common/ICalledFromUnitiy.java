/*
 * Calls the Unity side makes on the activity: billing start, purchases, progress dialogs, toasts
 * and quitting.
 */
package com.peldenia.derbyvegas.common;

public interface ICalledFromUnitiy 
{
	public void initPurchaseProcess(String pulicKey);
	public void purchaseItem(String sku);
	
	
	public void showProgressDialog(String text);
	public void hideProgressDialg();
	public void showToast(String mesg);
	public void quit();
}
