package sky.aoshi.app.uc;

public final class BuildConfig {
}
