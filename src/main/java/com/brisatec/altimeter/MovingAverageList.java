/*
 * Keeps a sliding window of the latest Float values, at most max of them and ten by default, and
 * averages it; add drops the oldest entry once the window is full.
 */
package com.brisatec.altimeter;

import java.util.ArrayList;

public class MovingAverageList extends ArrayList<Float> {
    private final int max;

    public MovingAverageList() {
        this(10);
    }

    public MovingAverageList(int max) {
        this.max = max;
    }

    @Override
    public boolean add(Float item) {
        if (this.size() >= this.max) {
            this.remove(0);
        }
        return super.add(item);
    }

    public Float addAndGetAverage(Float item) {
        this.add(item);
        return this.getAverage();
    }

    /**
     * With max 3, adding 1, 2, 3, 4 leaves [2, 3, 4] with average 3; an empty list gives 0/0,
     * which is NaN.
     */
    public Float getAverage() {
        Float total = 0f;

        for (Float item : this) {
            total += item;
        }

        return total / this.size();
    }
}
