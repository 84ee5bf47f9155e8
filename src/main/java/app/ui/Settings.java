package app.ui;

/**
 * Login settings that ByteUtil saves with the device settings.
 */
public final class Settings {
    public static boolean autoLogin;
    public static String[] savedNames;
}
