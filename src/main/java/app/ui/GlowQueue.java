package app.ui;

public final class GlowQueue {
}
