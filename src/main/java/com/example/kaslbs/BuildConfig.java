package com.example.kaslbs;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
