package app.ui;

public final class ProfileData {
}
