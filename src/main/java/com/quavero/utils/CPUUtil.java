/*
 * Computes CPU use as the busy share of jiffies between two readings of the aggregate first line
 * of /proc/stat. The previous readings live in static fields, so each call measures the interval
 * since the last call by any caller.
 */
package com.quavero.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The device's CPU load from /proc/stat. */
public class CPUUtil {

    /**
     * Zero until the first readable sample; getRate treats zero as "no previous sample".
     */
    private static long lastTotal;
    private static long lastIdle;

    /** The share of CPU time in use since the previous call, in percent (0 on the first call or when unreadable). */
    public static synchronized float getRate() {
        long[] sample = read();
        if (sample == null) {
            return 0;
        }
        // Example: a previous reading of 1000 total and 800 idle and a new one of 1200 and 900
        // give deltas of 200 and 100, so 100 × (200 − 100) / 200 = 50%.
        long total = sample[0] - lastTotal;
        long idle = sample[1] - lastIdle;
        // The first sample is stored but yields 0, because its delta from zero covers all time
        // since boot. An unreadable sample (null above) leaves the stored values as they were.
        boolean first = lastTotal == 0;
        lastTotal = sample[0];
        lastIdle = sample[1];
        if (first || total <= 0) {
            return 0;
        }
        return 100f * (total - idle) / total;
    }

    private static long[] read() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu")) {
                return null;
            }
            // parts[0] is the "cpu" label; every later field is added into the total. Field 4
            // alone is idle, so iowait and the rest count as busy.
            String[] parts = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            long idle = parts.length > 4 ? Long.parseLong(parts[4]) : 0;
            return new long[]{total, idle};
        } catch (IOException | NumberFormatException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
