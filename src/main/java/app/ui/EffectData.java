package app.ui;

public final class EffectData {
}
