/*
 * Stores frame timestamps in a 30-slot ring, where each newTime overwrites slot count % 30, the
 * oldest entry.
 */
package com.drarovex.scanner.util;

/**
 * Records the times of the last frames, so the frame rate can be read.
 */
public class TimeArray {
    private final long[] times = new long[30];
    private int count;

    public void newTime() {
        times[count % times.length] = System.currentTimeMillis();
        count++;
    }
}
