package de.renlezo.hacking_and_developing_keyboard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
