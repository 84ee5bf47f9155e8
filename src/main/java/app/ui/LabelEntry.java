package app.ui;

public final class LabelEntry {
}
