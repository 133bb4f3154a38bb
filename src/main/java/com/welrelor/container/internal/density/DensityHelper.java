/*
 * Parses density names that are a positive integer with no leading zero and an optional "dpi"
 * suffix, skips null or non-matching entries, and stores the rest in two parallel arrays sorted by
 * dpi. The iterators return every stored name once, starting from the entry that best fits a
 * requested dpi. The upscale order starts at the largest dpi not above the request, then goes
 * down, then goes up. The downscale order starts at the smallest dpi not below the request, then
 * goes up, then goes down. Both iterators share the cursor and reset logic and stop after count
 * items.
 */
package com.welrelor.container.internal.density;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DensityHelper {
    private static final Pattern densityDirPattern = Pattern.compile("^([1-9][0-9]*)(dpi)?$");
    protected final int[] dpiValues;
    protected final String[] densities;
    protected final int count;

    public DensityHelper(@NonNull String[] rawDensities) {
        int index = 0;
        SortedMap<Integer, String> sortedMap = new TreeMap<>();
        for (String density : rawDensities) {
            if (density == null) {
                continue;
            }
            Matcher matcher = densityDirPattern.matcher(density);
            if (matcher.matches()) {
                // Names with the same number, such as "320" and "320dpi", share one key, so the
                // later one in rawDensities replaces the earlier one.
                sortedMap.put(Integer.parseInt(matcher.group(1)), density);
            }
        }
        dpiValues = new int[sortedMap.size()];
        densities = new String[sortedMap.size()];
        // TreeMap iterates in ascending key order, which keeps dpiValues sorted as the
        // binarySearch calls need.
        for (Map.Entry<Integer, String> entry : sortedMap.entrySet()) {
            dpiValues[index] = entry.getKey();
            densities[index] = entry.getValue();
            index++;
        }
        count = index;
    }

    public Iterable<String> all() {
        return new Iterable<String>() {
            @Override
            @NonNull
            public Iterator<String> iterator() {
                return new Iterator<String>() {
                    int cursor;

                    @Override
                    public boolean hasNext() {
                        return cursor < count;
                    }

                    @Override
                    public String next() {
                        return densities[cursor++];
                    }
                };
            }
        };
    }

    private int bestUpscaleDpiIndex(int dpi) {
        int index = Arrays.binarySearch(dpiValues, dpi);
        // With dpiValues {160, 240, 320} and dpi 300, binarySearch returns -3, and ~(-3) - 1 = 1,
        // which is 240. A dpi below every value, or an empty array, gives -1, which is clamped to
        // 0.
        return Math.max(0, index < 0 ? ~index - 1 : index);
    }

    private int bestDownscaleDpiIndex(int dpi) {
        int index = Arrays.binarySearch(dpiValues, dpi);
        // With {160, 240, 320}, dpi 300 gives ~(-3) = 2, which is 320. A dpi of 500 gives 3, which
        // is clamped to count - 1. With no densities this gives -1, but hasNext is false at once.
        return Math.min(index < 0 ? ~index : index, count - 1);
    }

    public ResettableIterator<String> upscaleIterator(int dpi) {
        return new UpscaleIterator(bestUpscaleDpiIndex(dpi));
    }

    public ResettableIterator<String> downscaleIterator(int dpi) {
        return new DownscaleIterator(bestDownscaleDpiIndex(dpi));
    }

    abstract class CursorBasedIterator implements ResettableIterator<String> {
        int cursor;

        @Override
        public void reset() {
            // Rewinds to the start of the same order, because best is fixed when the iterator is
            // created.
            cursor = 0;
        }

        @Override
        public boolean hasNext() {
            return cursor < count;
        }
    }

    class UpscaleIterator extends CursorBasedIterator {
        final int best;

        UpscaleIterator(int best) {
            this.best = best;
        }

        // Walks from the best index down to the lowest density, then up through the higher ones.
        @Override
        public String next() {
            // With best = 1 and count = 3, cursors 0, 1 and 2 give indices 1, 0 and 2.
            int index = cursor <= best ? best - cursor : cursor;
            cursor++;
            return densities[index];
        }
    }

    class DownscaleIterator extends CursorBasedIterator {
        final int best;

        DownscaleIterator(int best) {
            this.best = best;
        }

        // Walks from the best index up to the highest density, then down through the lower ones.
        @Override
        public String next() {
            // With best = 1 and count = 3, cursors 0, 1 and 2 give indices 1, 2 and 0.
            int index = cursor < count - best ? best + cursor : count - cursor - 1;
            cursor++;
            return densities[index];
        }
    }

}
