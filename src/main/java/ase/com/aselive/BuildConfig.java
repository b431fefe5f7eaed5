package ase.com.aselive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
