// Stand-in for the app's native library (JniUtils, JNI decryption of the hidden assets). The native
// code is not here: nothing is decoded and no plain assets replace it, so every name gives an empty
// array (never null: the callers read .length, and a failed decode is handled by them).
package com.ixmezo.photoblender;

import android.content.Context;

public class JniUtils {

    public static byte[] decryptResourceJNI(Context context, String name) {
        return new byte[0];
    }
}
