package com.brararia.licensing;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.brararia.sige.CommonActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LicenseChecker
{
	/**
	 * Built on the first checkLicense call and reused afterwards, so the public key passed to any
	 * later call has no effect.
	 */
	private com.google.android.vending.licensing.LicenseChecker	m_checker	= null;
	private CommonActivity										m_activity	= null;
	/**
	 * When null, showPayWallAndExit only logs an error and leaves the activity open.
	 */
	private PendingIntent										m_pendingPayWallIntent	= null;

	public LicenseChecker(CommonActivity	aActivity) {
		LOG.debug("Create");
		m_activity = aActivity;
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(LicenseChecker.class);
	
	private static native void nativeApplicationError(String error);
	private static native void nativeLicenceAllow();
	private static native void nativeLicenceDisallow();
	
	
	public static void reportApplicationError(String error) {
		nativeApplicationError(error);
	}
    public static void allowAccess() {
		// Should allow user access.
		nativeLicenceAllow();			
    }
    public static void disallowAccess() {
		// Should not allow access.
        nativeLicenceDisallow();			    	
    }
	
	/**
	 * Static, so it holds no reference to an outer instance; the allow and dontAllow reason codes
	 * are dropped and only the verdict reaches native code.
	 */
	private static class AppLicensingServiceCallback implements LicenseCheckerCallback {
		public void allow(int reason) {
				LicenseChecker.allowAccess(); 
		  }

		  public void dontAllow(int reason) {
			  LicenseChecker.disallowAccess();
		  }
		  
		  public void applicationError(int errorCode) {
			  // The numeric code becomes text, e.g. errorCode 3 is reported as "Application error:
			  // 3".
			  LicenseChecker.reportApplicationError(String.format("Application error: %1$s", errorCode));
		  }

	}
	
	// Salt for the license cache obfuscator; fill in the app's own random bytes.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 }; 
	
	public void checkLicense(String publicKey) {
		if (m_checker == null) {
			LOG.debug("Create LicenseChecker"); 
			m_checker =  new com.google.android.vending.licensing.LicenseChecker(m_activity, new ServerManagedPolicy(m_activity,new AESObfuscator(
			  SALT, m_activity.getPackageName(), Settings.Secure.getString(m_activity.getContentResolver(),Settings.Secure.ANDROID_ID))),publicKey);
		}
	  LOG.debug("Start license checking");
	  // A fresh callback is passed for each check.
	  m_checker.checkAccess(new AppLicensingServiceCallback());
	}
	
	public void destroy() {
		LOG.debug("Destroy");
	}
	
	public void showPayWallAndExit() {
		if (m_pendingPayWallIntent != null) {
            try {
    			//startIntentSender() allows you to send the PendingIntent, using an Intent object that the PendingIntent will actually receive.
            	m_activity.startIntentSender(m_pendingPayWallIntent.getIntentSender(), null, 0, 0, 0);
            	// Finish runs only after the intent sender started; on SendIntentException the
            	// activity stays open.
            	m_activity.finish(); // close android application
            } 
            catch (IntentSender.SendIntentException stex) {
            	LOG.error("Error launching paywall");
            }
        }
        else {
        	LOG.error("No paywall intent");
        }
	}
}
