package app.ui;

public final class GroupEntry {
}
