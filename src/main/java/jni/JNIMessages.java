package jni;

/**
 * Gives the key of the encrypted assets from the app's native library, which is not part of these
 * sources. Only AesKeyHolder asks for it, and only when R.bool.encrypted is true.
 */
public class JNIMessages {
    private static JNIMessages instance;

    static {
        System.loadLibrary("jnimessages");
    }

    public static JNIMessages getInstance() {
        if (instance == null)
            instance = new JNIMessages();
        return instance;
    }

    public native String getKeyFromJni();
}
