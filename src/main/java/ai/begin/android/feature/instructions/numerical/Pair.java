/*
 * Holds two doubles in argument order, read back by getFirst and getSecond; nothing checks their
 * order.
 */
package ai.begin.android.feature.instructions.numerical;

/**
 * The two ends of a slice.
 */
public class Pair {
    double first;
    double second;

    public Pair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public double getFirst() {
        return first;
    }

    public double getSecond() {
        return second;
    }
}
