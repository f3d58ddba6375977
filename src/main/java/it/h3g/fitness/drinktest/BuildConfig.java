package it.h3g.fitness.drinktest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
