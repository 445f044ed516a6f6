package nlb.dev.baby;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
