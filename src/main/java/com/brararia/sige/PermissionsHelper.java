/*
 * Requests the storage permissions listed in s_permissions and reports each outcome to a single
 * static listener. A permission's request code is PERMISSIONS_REQUEST_START plus its index. That
 * lets the static onRequestPermissionsResult, reached through CommonActivity, map an answer back
 * to a name without needing an instance. Each construction marks the helper active and replaces
 * the static listener, so only the latest instance's listener is notified.
 */
package com.brararia.sige;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionsHelper {
	private static final Logger LOG = LoggerFactory.getLogger(PermissionsHelper.class);

	private Activity	m_activity				= null;
	/**
	 * Until the first instance is built, permission results are ignored.
	 */
	private static boolean		s_active				= false;	// There is only required onece instance of IListener for whole lifetime of application
	public interface IListener {
		void onPermissionGranted(String perm);
		void onPermissionDenied(String perm);
	}	
	/**
	 * Static so the static result handler can reach it; each new instance overwrites it.
	 */
	private static IListener	s_listener				= null;		// There is only required onece instance of IListener for whole livetime of application
	
	static private String TAG = "PermissionHelper";
	/**
	 * READ_EXTERNAL_STORAGE uses code 10333 and WRITE_EXTERNAL_STORAGE uses 10334.
	 */
	private static final int PERMISSIONS_REQUEST_START	= 10333;
	/**
	 * Return codes from the request methods; PERMISSIONS_REQUEST means a system prompt was started
	 * and the answer comes later through the listener.
	 */
	public static final int PERMISSIONS_REQUEST			= 2;
	public static final int PERMISSION_GRANTED			= 0;
	public static final int PERMISSION_NEED_EXPLANATION	= 1;
	public static final int PERMISSION_INVALID			= 3;
	
	static private String s_permissions[] = new String[] {
		Manifest.permission.READ_EXTERNAL_STORAGE, 
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	public PermissionsHelper(Activity aActivity, IListener aListener) {
		m_activity = aActivity;
		PermissionsHelper.s_active = true;
		s_listener = aListener;
	}
		
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {   
		if (s_active) {
			LOG.debug("onRequestPermissionsResult {}", requestCode);
			// E.g. code 10334 gives index 1, which is WRITE_EXTERNAL_STORAGE; codes outside 10333
			// to 10334 are ignored.
			int requestEntryId = requestCode - PERMISSIONS_REQUEST_START;
			if ((requestEntryId >= 0) && (requestEntryId < s_permissions.length)) {
				// Only the first grant result is read, since each request carries one permission.
				// An empty result, as from an interrupted request, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LOG.debug("onRequestPermissionsResult - granted");
					s_listener.onPermissionGranted(s_permissions[requestEntryId]);
				}
				else {
					LOG.debug("onRequestPermissionsResult - denied");
					s_listener.onPermissionDenied(s_permissions[requestEntryId]);
				}
			}
		}
	}
	
	   
    public int requestPermissionWithRationale(String name) { // name looks like "android.permission.WRITE_CONTACTS"
    	LOG.debug("requestPermission");
    	if (ActivityCompat.checkSelfPermission(m_activity, name) != PackageManager.PERMISSION_GRANTED) {
    		// When a rationale should be shown, nothing is requested; the caller gets
    		// PERMISSION_NEED_EXPLANATION and can call requestPermission later.
    		if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, name)) {
    			LOG.debug("PERMISSION_NEED_EXPLANATION");
    			return PERMISSION_NEED_EXPLANATION; 
    		}
    		else {
    			return requestPermission(name);
    		}
    	}
    	return PERMISSION_GRANTED;
    }	
    
    public int requestPermission(String name) { // name looks like "android.permission.WRITE_CONTACTS"
    	// Permission is not granted
    	// No explanation needed; request the permission
    	for (int i = 0; i < s_permissions.length; ++i) {
    		if (s_permissions[i].equals(name)) {
    			ActivityCompat.requestPermissions(m_activity, new String[] {name}, PERMISSIONS_REQUEST_START + i);
    			return PERMISSIONS_REQUEST;
    		}
    	}

    	return PERMISSION_INVALID;
    }    
}
