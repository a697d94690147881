package com.valnenix.homeschool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
