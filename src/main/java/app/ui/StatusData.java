package app.ui;

public final class StatusData {
}
