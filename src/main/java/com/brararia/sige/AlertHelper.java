/*
 * Shows at most one alert dialog at a time and tells native code when it goes away. Also shows
 * short toasts. Each public method posts its work with runOnUiThread, so callers on any thread are
 * fine, and m_dialog is written only in those runnables and in the cancel listener.
 */
package com.brararia.sige;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class AlertHelper {
	private Activity			m_activity;
	private AlertDialog			m_dialog;
			
	public AlertHelper(Activity aActivity) {
		m_dialog = null;		
		m_activity = aActivity;
	}
	
	/**
	 * Native notification that the current alert is gone.
	 */
	private static native void dismissed();
	
	/**
	 * Called from the cancel listener, so close(), the dismiss button and the back key all clear
	 * m_dialog and notify native code.
	 */
	public void alertDismissed() {
		m_dialog = null;		
		dismissed();
	}
	
	public void close() {
        m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {    		
	    		if (m_dialog != null) {
	    			m_dialog.cancel();
		    		m_dialog = null;
	    		}
			}
        });
    }

	public void show(final String aTitle, final String aText) {
        m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {        
				// A previous alert is dismissed without its cancel listener, so it cannot clear
				// the new one.
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_activity);
				alertDialogBuilder.setTitle(aTitle);
				alertDialogBuilder
					.setMessage(aText)
					.setCancelable(true)
					.setPositiveButton(m_activity.getResources().getText(R.string.sg_dismiss), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// cancel rather than dismiss, so the cancel listener fires and native
							// code hears about it.
							dialog.cancel();
						}
					});
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						alertDismissed();
					}
				});
				
				// Keeps the shown dialog so a later show or close can remove it.
				m_dialog = alertDialogBuilder.show();			
			}
        });
 	}

	public void toast(final String aText) {
        m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_activity, aText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
