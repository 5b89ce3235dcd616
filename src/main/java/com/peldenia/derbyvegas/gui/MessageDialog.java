/*
 * Shows alerts, a single reusable progress dialog and toasts for an activity. Alert, toast and
 * show-progress calls post their work to the UI thread, so callers may be on any thread. mDialog
 * holds the one progress dialog from showProgressDialog until hideProgressDialg clears it.
 */
package com.peldenia.derbyvegas.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.peldenia.derbyvegas.common.GlobalConstants;

public class MessageDialog 
{
	private Activity mActivity = null;
	private ProgressDialog mDialog;
	
	public MessageDialog(Activity act)
	{
		mActivity = act;
	}
	
	/**
	 * A null button name leaves that button out, and with both null the alert has no buttons. The
	 * positive button sends GlobalConstants.OK; the negative one cancels the dialog, then sends
	 * CANCEL to handler if there is one.
	 */
	public void showAlertDialog(final String message, final String okButtonName, final String cancelButtonName, final Handler handler)
	{
		mActivity.runOnUiThread(new Runnable() 
		{            
		    public void run()
		    {
		    	AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
                bld.setMessage(message);

		    	if (okButtonName != null)
                {
        		    bld.setPositiveButton(okButtonName, new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int which) 
        		        {
        		        	if (handler != null) 
        	            	{
        	            		handler.sendEmptyMessage(GlobalConstants.OK); 
        	            	}
        		        }
        		    });

                }
		    	if (cancelButtonName != null)
                {
		    		bld.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int which) 
        		        {
        		            dialog.cancel();
        		            if (handler != null) 
        	            	{
        	            		handler.sendEmptyMessage(GlobalConstants.CANCEL);  
        	            	}
        		            
        		        }
        		    });
                }
        		
        		AlertDialog alert = bld.create();
        		// Set on the created dialog, so every alert carries the app name as its title.
        		alert.setTitle(GlobalConstants.APP_NAME);
        		alert.show(); 
		    }
		    
		});
		
	}	
	
	public void showProgressDialog(final Activity act, final String message)
	{
		act.runOnUiThread(new Runnable() 
		{            
		    public void run()
		    {
		  	   // A call while a dialog is showing only changes its text; the first call creates an
		  	   // indeterminate dialog with an empty title.
		  	   if(mDialog!=null)
		  	   {  		  		   
		  		   mDialog.setMessage(message);
		  	   }
		  	   else
		  	   {
		  		   mDialog = ProgressDialog.show(act, "", message, true);
		  	   }
		    }
		    
		});
	}	
	
	/**
	 * When no dialog exists yet, sleeps once for sleepTime before checking again, giving a queued
	 * showProgressDialog a chance to create one; dismiss runs on the calling thread.
	 */
	public void hideProgressDialg(long sleepTime)
	{
		if(mDialog==null)
		{
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	  	if(mDialog!=null)
	   	{
	   		mDialog.dismiss();
	   		mDialog = null;
	   	}
	}
	
	public void showToast(final String mesg)
	{
		
		mActivity.runOnUiThread(new Runnable() {
			   public void run()
			   {				   
				 // Uses the application context and the long toast duration.
				 Toast.makeText(mActivity.getApplicationContext(),
				 mesg, Toast.LENGTH_LONG).show();
			   }
		  }); 	
	}
	
}
