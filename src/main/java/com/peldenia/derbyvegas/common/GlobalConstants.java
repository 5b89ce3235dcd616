/*
 * Shared constants. OK and CANCEL are the message codes that MessageDialog buttons send to a
 * Handler, APP_NAME titles its alerts, and the billing strings are error payloads GoogleActivity
 * sends to Unity.
 */
package com.peldenia.derbyvegas.common;

public interface GlobalConstants 
{
	
	public final static int OK = 1; 
	public final static int CANCEL = 0; 
	

	// Application Name
	public final static String APP_NAME = "Derby vegas";
	
	// Billing Error Strings
	public static final String STR_BILLING_OK = "billing successed.";
	public static final String STR_BILLING_INVENTORY_ERROR = "billing inventory error.";
	public static final String STR_BILLING_CANCEL = "billing canceled.";
		
	// Rooting check
	public static final String ROOTING_MSG = "installed rooting app.";
	
	
	
}
