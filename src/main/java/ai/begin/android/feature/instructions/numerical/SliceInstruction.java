package ai.begin.android.feature.instructions.numerical;

import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Model class for providing instructions for Numerical values - for slicing a numerical value
 */

public class SliceInstruction extends Instruction {

    int num_slices, minv, maxv;
    ArrayList<Pair> newslices = new ArrayList<>();
    String featureId;

    public SliceInstruction(int minv, int maxv, int num_slices, String featureId) {

        this.minv = minv;
        this.maxv = maxv;
        this.num_slices = num_slices;
        this.featureId = featureId;

    }

    /**
     * Any numerical value is at this point already sliced into an array of bins
     *
     * @param feature prior to calculation
     */
    @Override
    public Double execute(Feature feature) {
        try {
            return findPositionInNumericalBand((NumericalFeature) feature);
        } catch (Exception e) {
            return ERR_NUMBER;
        }
    }

    private Double findPositionInNumericalBand(NumericalFeature numericalFeature) {
        if (numericalFeature == null) return EMPTY_NUMBER;
        return generateBandsForNumericalFeature(numericalFeature.value);
    }

    void slice(double min, double max) {
        Pair slice = new Pair(min, max);
        newslices.add(slice);
    }


    private Double generateBandsForNumericalFeature(double value) {

        int innerRange = maxv - minv; // range (inner limits)
        // Example: minv 0, maxv 10 and 4 slices give a bin size of 2.5. The bins are [-0.1,2.5],
        // [2.5,5], [5,7.5] and [7.5,10.1].
        double binSize = (double) innerRange / num_slices; // size of bin (float)
        double start = minv;
        double end = 0;

        newslices = new ArrayList<>();
        for (int i = 0; i < num_slices; i++) {
            end = start + binSize;
            end = round(end); // round to 4 decimalplaces
            if (i == 0) {
                // Only the outer edges are widened by 0.1. Inner boundaries are shared by
                // neighbouring bins.
                start -= 0.1; // set start to be more inclusive
            }
            if (i == num_slices - 1) {
                end += 0.1; // set end to be more inclusive
            }
            slice(start, end);
            start = end;
        }

        // Bins are 1-based. A value on a shared boundary takes the lower bin, so 2.5 gives 1.
        for (int j = 0; j < newslices.size(); j++) {
            if (newslices.get(j).getFirst() <= value &&
                    newslices.get(j).getSecond() >= value) {
                return j + 1d;
            }
        }
        // Values outside minv..maxv and not caught by the 0.1 margin get one bin past the last.
        // With the example above, 11 gives 5.
        if (value < minv || value > maxv) return newslices.size() + 1d;
        // Reached when there are no slices, for example when num_slices is 0, or when the value is
        // NaN.
        return ERR_NUMBER;
    }

    double round(double number) {
        BigDecimal a = new BigDecimal(number);
        a = a.setScale(4, BigDecimal.ROUND_HALF_UP);
        return a.doubleValue();
    }
}
