/*
 * Billing, market, device-key and texture-size operations that GoogleActivity implements for the
 * activity.
 */
package com.peldenia.derbyvegas.common;

public interface ICommonActivity 
{
	
	public void createIap(String pulicKey);
	public void purchaseItemImp(String sku);
	public void closeHelper();
	public void moveToMarket(String url);
	public int getMaxImageSize();
	public int glGetIntegerv();
	public String getUserKey();

}
