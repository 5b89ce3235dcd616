/*
 * Carries a response code and a message. isSuccess treats only 0 as success, so every other code,
 * including the helper's negative ones, counts as a failure.
 */
package com.peldenia.derbyvegas.billing.google;

/** The outcome of a billing call: a v3 response code (0 is success) or one of IabHelper's own, with a message. */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
