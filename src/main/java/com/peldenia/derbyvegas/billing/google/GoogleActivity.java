/*
 * Bridges a Unity game to Google in-app billing and a few device services. Unity calls
 * initPurchaseProcess, which builds an IabHelper. Once setup succeeds, every owned in-app item is
 * consumed. purchaseItem then starts a purchase flow; its result returns through onActivityResult
 * to the helper and ends in m_purchaseListener. Outcomes go back to the Unity object NativeManager
 * through UnitySendMessage. All billing methods share mHelper, so initPurchaseProcess must run
 * before purchaseItem or purchaseItemInfo, and after closeHelper those calls take their error
 * paths.
 */
package com.peldenia.derbyvegas.billing.google;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.peldenia.derbyvegas.common.GlobalConstants;
import com.peldenia.derbyvegas.common.ICalledFromUnitiy;
import com.peldenia.derbyvegas.common.ICommonActivity;
import com.peldenia.derbyvegas.gui.MessageDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends UnityPlayerActivity implements ICommonActivity, ICalledFromUnitiy
{

	public static final String TAG = "GoogleActivity";
	private IabHelper mHelper = null;
	/**
	 * SKU of the latest purchaseItemImp request, read back when the consume step completes to
	 * build the message for Unity.
	 */
	private String mSku = null;
	protected MessageDialog mMessageDlg = null;
	
    /**
     * Request code handed to launchPurchaseFlow so the helper can recognise its own result in
     * onActivityResult.
     */
    protected int mRequestCode = 1147483647;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);    	

    	mMessageDlg = new MessageDialog(this);
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (mHelper != null)
    	{
    		// A false return means the helper did not handle this result, so it goes on to the
    		// base Unity activity.
    		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
    		{
    			super.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }

    

    @Override
    public void createIap(String pulicKey)
    {
    	Log.d(TAG, "createIap by initPurchaseProcess ");
        mHelper = new IabHelper(this, pulicKey);

        // Setup is asynchronous. On failure an alert appears whose single button, labelled OK, is
        // a negative button with no handler; on success the inventory query starts.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
    				mMessageDlg.showAlertDialog("<INApp Initiailize error> [" + result.mResponse + "] " + result.mMessage, null, "OK", null);
                }
                else
                {
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }
    
    /**
     * On failure Unity gets the inventory error string. On success each owned inapp SKU's purchase
     * is passed to consumeAsync with no listener, so consume results are not reported back.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            if (result.isFailure()) 
            {
            	UnityPlayer.UnitySendMessage("NativeManager", "OnItemPurchaseError", GlobalConstants.STR_BILLING_INVENTORY_ERROR);
            }
            else 
            {            	
            	  List<String> inappList = inventory.getAllOwnedSkus("inapp");
            	  
            	  for (String inappSku : inappList) 
            	  {
            	    Purchase purchase = inventory.getPurchase(inappSku);
            	    mHelper.consumeAsync(purchase, null);
				}
            	
            	
            }

        }
    };
    

    @Override
    public void purchaseItemImp(String sku)
    {           	
    	// Stored before the flow starts because the consume callback builds its message from it.
    	mSku = sku;    	
    	   
        // Any exception is reported to Unity as a cancel, including the one from a null mHelper
        // before initPurchaseProcess or after closeHelper.
        try 
    	{ 
            mHelper.launchPurchaseFlow(GoogleActivity.this, sku, mRequestCode,
                    m_purchaseListener);            
    	}
    	catch (Exception e) 
    	{
    		Log.i(TAG, "Error purchasing 2: " + e.toString());
    		UnityPlayer.UnitySendMessage("NativeManager", "OnItemPurchaseError", GlobalConstants.STR_BILLING_CANCEL);
    	}
    }
    
    

    /**
     * A successful purchase is consumed before Unity hears of it. Only a successful consume sends
     * OnItemPurchaseComplete, and a failure at either step sends the cancel string.
     */
    IabHelper.OnIabPurchaseFinishedListener m_purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) 
        {	        	
        	
        	
        	if (result.isFailure()) 
        	{
        		Log.i(TAG, "Error purchasing 2: " + result);
        		UnityPlayer.UnitySendMessage("NativeManager", "OnItemPurchaseError", GlobalConstants.STR_BILLING_CANCEL);
                return;
            }
            else if (result.isSuccess()) 
            {
            	mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener()
            	{          		
					public void onConsumeFinished(Purchase purchase, IabResult result)
					{
						if (result.isSuccess()) 
						{			
							String devider = "!@#$^^!@#$";
							
							/*send to unity3d*/
							String messeage = mSku + devider + purchase.mOriginalJson + devider + purchase.mSignature  + devider + purchase.mOrderId;	
							UnityPlayer.UnitySendMessage("NativeManager", "OnItemPurchaseComplete", messeage);
						}
						else
						{
							Log.i(TAG, "Error purchasing: " + result);
							UnityPlayer.UnitySendMessage("NativeManager", "OnItemPurchaseError", GlobalConstants.STR_BILLING_CANCEL);
							return;
						}
						
					}            		
            	});  
            }

        }
    };        

    
    
    /**
     * Reads one SKU's store price synchronously through the helper's service. It always ends with
     * exactly one OnPurchaseItemInfo message: the price when the first detail entry matches,
     * otherwise an empty string.
     */
    public void purchaseItemInfo(String sku)
    {
    	ArrayList<String> skuList = new ArrayList<String> (1);
 	   skuList.add(sku);
 	   
 	   Bundle querySkus = new Bundle();
 	   querySkus.putStringArrayList("ITEM_ID_LIST", skuList);    

 	   try 
 	   {
		   // Passes 3 as the API version; a response code of 0 is the billing API's OK.
		   Bundle skuDetails = mHelper.mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		   int response = skuDetails.getInt("RESPONSE_CODE");
		   
		   if (response == 0) 
		   {
			   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			   if (!responseList.isEmpty())
			   {
				   JSONObject object = new JSONObject(responseList.get(0));

		           if (object.getString("productId").equals(sku))
		           {
		        	   String price = object.getString("price");
		        	   UnityPlayer.UnitySendMessage("NativeManager", "OnPurchaseItemInfo", price);
		        	   return;
		           }
			   }
		   }
		   
		   
	   } 
 	   catch (RemoteException e) 
 	   {
		   UnityPlayer.UnitySendMessage("NativeManager", "OnPurchaseItemInfo", "");
		   return;
	   } 
 	   catch (JSONException e) 
 	   {
		   UnityPlayer.UnitySendMessage("NativeManager", "OnPurchaseItemInfo", "");
		   return;
	   } 
 	   catch(NullPointerException e)
 	   {
 		   UnityPlayer.UnitySendMessage("NativeManager", "OnPurchaseItemInfo", "");
		   return;
 	   }
 	  
 	  // Reached when the response code is not 0, the list is empty, or the first productId differs
 	  // from sku.
 	  UnityPlayer.UnitySendMessage("NativeManager", "OnPurchaseItemInfo", "");
    }
    
    
	public String getUserKey() 
	{
		return Settings.Secure.getString(super.getApplicationContext().getContentResolver(),
                  Settings.Secure.ANDROID_ID); 
	}


	public int getMaxImageSize() 
	{
		// Always 0; the driver's real texture limit comes from glGetIntegerv.
		return 0;
	}

	
    public int glGetIntegerv()
    {
    	// The one-int buffer starts zeroed, so if no GL context is current on the calling thread
    	// the query leaves it unchanged and 0 is returned.
    	IntBuffer size = IntBuffer.allocate(1);
    	GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size);
    			
		return size.get(0);	  
    }
    
 
    @Override
    public void closeHelper()
    {
    	// Nulling mHelper after dispose makes repeat calls do nothing and sends later billing
    	// calls down their error paths.
    	if (mHelper != null)
        {
        	mHelper.dispose();
    		mHelper = null;
        }
    }


	@Override
	public void initPurchaseProcess(String pulicKey)
	{
		createIap(pulicKey);
	}

	@Override
	public void purchaseItem(String sku)
	{
		purchaseItemImp(sku);
	}

	@Override
	public void showProgressDialog(String text)
	{
		mMessageDlg.showProgressDialog(this, text);
	}

	@Override
	public void hideProgressDialg()
	{
		// Waits once for 500 ms when no progress dialog exists yet, then dismisses any that does.
		mMessageDlg.hideProgressDialg(500);
	}

	@Override
	public void showToast(String mesg)
	{
		mMessageDlg.showToast(mesg);
	}

	@Override
	public void quit()
	{
		// The helper is released before the activity finishes.
		closeHelper();
		finish();
	}


	@Override
	public void moveToMarket(String url)
	{
       // Uri.parse does not validate the URL; startActivity throws ActivityNotFoundException when
       // no app can view it.
       Intent marketLaunch = new Intent(Intent.ACTION_VIEW);          
       marketLaunch.setData(Uri.parse(url));          
       super.startActivity(marketLaunch);  
	}

	
}
