package app.ui;

public final class Timing {
    public static int frameDelay;
}
