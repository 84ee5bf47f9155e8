package app.ui;

public final class MapRenderer {
    public static int quality;
}
