/*
 * Supplies the expansion downloader service with a public key and salt that both come from native
 * code, and names no alarm receiver class.
 */
package com.brararia.google.common;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CommonDownloaderService extends DownloaderService
{
    public static native byte[] salt();
    public static native String base64PublicKey();

	@Override
	public String getPublicKey() {
		return base64PublicKey();
	}

	@Override
	public byte[] getSALT() {
		return salt();
	}

	@Override
	public String getAlarmReceiverClassName() {
		return null;
	}
}
