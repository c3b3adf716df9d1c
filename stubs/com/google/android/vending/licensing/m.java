package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's server-managed policy. It keeps nothing: the checker
 * stand-in refuses every check.
 */
public class m implements d {
    public m(Context context, AESObfuscator obfuscator) {
    }
}
