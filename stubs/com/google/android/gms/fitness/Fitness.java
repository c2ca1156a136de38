// Stand-in for Google Play services' Fitness entry point: only the history API.
package com.google.android.gms.fitness;

public final class Fitness {

    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {}
}
