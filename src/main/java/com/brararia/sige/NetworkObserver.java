/*
 * Reports the device's connection type to native code as a small integer. start pushes the current
 * state and then registers for connectivity broadcasts; each broadcast runs the same check through
 * refreshStatus. stop unregisters and must follow a start, because Android throws
 * IllegalArgumentException for an unregistered receiver.
 */
package com.brararia.sige;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkObserver extends BroadcastReceiver {
	private static final String TAG = "NetworkObserver";
	private Activity			m_activity;
	
	// Networking types
	private static final int Unavailable		= 1;
	/**
	 * Codes 1 to 4 as sent to updateNetworkStatus.
	 */
	private static final int CellularNetwork	= 2;
	private static final int WiFiNetwork		= 3;
	private static final int LanNetwork			= 4;
	
	
	private static native void updateNetworkStatus(int statusType);
	
	public NetworkObserver(Activity aActivity) {
		m_activity = aActivity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		refreshStatus();
	}
	
	
	public void refreshStatus() {
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	    	// A connected network of another type, such as a VPN, sends no update, so native code
	    	// keeps its previous status.
	    	if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
	    		updateNetworkStatus(CellularNetwork);
	    	else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
	    		updateNetworkStatus(WiFiNetwork);
	    	else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
		    	updateNetworkStatus(LanNetwork);
	    }
	    else {
	    	// Reached both when there is no active network and when it exists but is not
	    	// connected.
	    	updateNetworkStatus(Unavailable);
	   	}
	}
	

	public void start() {
        // The refresh runs before registering, so native code has a status even if no broadcast
        // arrives.
        refreshStatus();
        m_activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    
    public void stop() {
    	m_activity.unregisterReceiver(this);
    }
}
