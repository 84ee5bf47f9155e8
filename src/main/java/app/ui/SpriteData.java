package app.ui;

public final class SpriteData {
}
