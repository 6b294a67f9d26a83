// Stand-in for the Play licensing library (on no registry reached here): the obfuscator of the
// policy's licence cache. The stand-in keeps no cache, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
