package app.ui;

public final class TextData {
}
