package com.wellevo.game.prince.aos;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
