/*
 * Calls each instruction's execute on a single feature, with no Android host, and checks the value
 * it codes and the sentinel it gives on bad input.
 */
package ai.begin.android.feature.instructions;

import ai.begin.android.fcmobject.Params;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.boolinstr.BooleanInstruction;
import ai.begin.android.feature.instructions.category.SequenceInstruction;
import ai.begin.android.feature.instructions.date.DateInstruction;
import ai.begin.android.feature.instructions.location.LocationFeature;
import ai.begin.android.feature.instructions.location.LocationInstruction;
import ai.begin.android.feature.instructions.location.LocationModel;
import ai.begin.android.feature.instructions.numerical.NumericalFeature;
import ai.begin.android.feature.instructions.numerical.SliceInstruction;
import ai.begin.android.feature.instructions.text.TextFeature;
import ai.begin.android.feature.instructions.text.TextInstruction;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InstructionsTest {
    /**
     * The sentinel for a failed instruction, given for a null feature, zero slices, a missing
     * compared field, an unmapped sequence value or the wrong feature type.
     */
    static final double ERR = 0.00011d;
    /**
     * The sentinel the boolean instruction gives for text that is neither "true" nor "false".
     */
    static final double EMPTY = 0.00012d;

    @Test
    public void sliceFindsTheBinOfAValue() {
        SliceInstruction slice = new SliceInstruction(0, 10, 4, "n");
        // Slices of 0 to 10 in 4 are 2.5 wide and numbered from 1. The value 2.5 itself is slice
        // 1, and 11, above maxv, is slice 5, one past the last.
        assertEquals(1d, slice.execute(new NumericalFeature("n", 2.5)), 0);
        assertEquals(5d, slice.execute(new NumericalFeature("n", 11)), 0);
        // With 0 slices there is no width, so the result is ERR.
        assertEquals(ERR, new SliceInstruction(0, 10, 0, "n").execute(new NumericalFeature("n", 5)), 0);
    }

    @Test
    public void textMeasuresLengthAndDigits() {
        assertEquals(5d, new TextInstruction("Length").execute(new TextFeature("t", "a1b22")), 0);
        // "a1b22" has five characters and three digits. An instruct name that TextInstruction does
        // not know gives 0, not ERR, while a null feature gives ERR.
        assertEquals(3d, new TextInstruction("CountDigits").execute(new TextFeature("t", "a1b22")), 0);
        assertEquals(0d, new TextInstruction("StandardName").execute(new TextFeature("t", "a1b22")), 0);
        assertEquals(ERR, new TextInstruction("Length").execute(null), 0);
    }

    @Test
    public void dateCountsWholeYears() {
        Calendar now = Calendar.getInstance();
        // Builds the date of the same day ten years ago as day-month-year; Calendar.MONTH counts
        // from 0, hence the +1, since the strings hold months counted from 1.
        String tenYearsAgo = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + (now.get(Calendar.YEAR) - 10);
        assertEquals(10d, new DateInstruction("Age", null, null).execute(new TextFeature("d", tenYearsAgo)), 0);

        Params params = new Params();
        params.setField("end");
        Map<String, Feature> features = new HashMap<>();
        features.put("end", new TextFeature("end", "14-6-2010"));
        DateInstruction compare = new DateInstruction("CompareDates", params, features);
        // Only whole years count: 15-6-2000 to 14-6-2010 is one day short of ten years, so it
        // gives 9, while 14-6-2000 gives 10.
        assertEquals(9d, compare.execute(new TextFeature("d", "15-6-2000")), 0);
        assertEquals(10d, compare.execute(new TextFeature("d", "14-6-2000")), 0);
        features.remove("end");
        // Without the field named in params, the comparison gives ERR.
        assertEquals(ERR, compare.execute(new TextFeature("d", "15-6-2000")), 0);
    }

    @Test
    public void locationMeasuresDistanceFromAField() {
        Params params = new Params();
        params.setField("work");
        Map<String, Feature> features = new HashMap<>();
        features.put("work", new LocationFeature("work", new LocationModel(1, 0)));
        LocationFeature home = new LocationFeature("home", new LocationModel(0, 0));
        // One degree of latitude from (0,0) comes to about 111.23 km.
        assertEquals(111.23, new LocationInstruction("DistanceFromField", params, features).execute(home), 0.01);
        // DistanceFromPoint, given only a field in params, gives 0 here.
        assertEquals(0d, new LocationInstruction("DistanceFromPoint", params, features).execute(home), 0);
    }

    @Test
    public void sequenceMapsValuesToNumbers() {
        Params params = new Params();
        Map<String, String> map = new HashMap<>();
        map.put("NL", "1");
        map.put("_GB_EMPTY", "9");
        map.put("3.0", "4");
        params.setSequenceMap(map);
        SequenceInstruction sequence = new SequenceInstruction("Sequence", params);
        assertEquals(1d, sequence.execute(new TextFeature("c", "NL")), 0);
        // Empty text is looked up under "_GB_EMPTY", giving 9; "FR" has no entry, so it gives ERR.
        assertEquals(9d, sequence.execute(new TextFeature("c", "")), 0);
        assertEquals(ERR, sequence.execute(new TextFeature("c", "FR")), 0);
        // A numerical 3 is looked up as the key "3.0".
        assertEquals(4d, sequence.execute(new NumericalFeature("c", 3)), 0);
    }

    @Test
    public void booleanCodesTrueAndFalse() {
        BooleanInstruction bool = new BooleanInstruction("Boolean");
        assertEquals(2d, bool.execute(new TextFeature("b", "true")), 0);
        assertEquals(1d, bool.execute(new TextFeature("b", "false")), 0);
        // Only lowercase "true" and "false" are coded, as 2 and 1; "True" gives EMPTY, and a
        // numerical feature gives ERR.
        assertEquals(EMPTY, bool.execute(new TextFeature("b", "True")), 0);
        assertEquals(ERR, bool.execute(new NumericalFeature("b", 1)), 0);
    }
}
