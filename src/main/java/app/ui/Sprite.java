package app.ui;

public final class Sprite {
}
