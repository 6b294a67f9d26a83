// Stand-in for the Play licensing library (on no registry reached here): the policy that would
// follow the licence server's answers. The server's stand-in always refuses, so nothing is kept.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
