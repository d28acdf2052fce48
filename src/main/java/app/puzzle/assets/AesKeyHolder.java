/*
 * Holds AES key bytes, taken from JNIMessages once at class initialization.
 */
package app.puzzle.assets;

import jni.JNIMessages;

public class AesKeyHolder {
    public static byte[] key = JNIMessages.getInstance().getKeyFromJni().getBytes();
}
