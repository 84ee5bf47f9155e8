package midp.core.platform;

public final class Platform
{
    /** Publishes the platform name as the microedition.platform system property. */
    public static void setPlatform(String name)
    {
        System.setProperty("microedition.platform", name);
    }
}
