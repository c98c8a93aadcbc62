/*
 * Carries the parameters attached to an instruction: a string sequence map, integer bounds and
 * slice count, a list of standard names, a field name and a compare-on value. The setters store
 * values as given with no checks. The ints start at 0 and the references stay null until set.
 */
package ai.begin.android.fcmobject;

import java.util.List;
import java.util.Map;

public class Params {
    private Map<String, String> sequence_map;

    public Map<String, String> getSequenceMap() {
        return sequence_map;
    }

    public void setSequenceMap(Map<String, String> value) {
        this.sequence_map = value;
    }

    /**
     * The value is stored with no check against minv.
     */
    private int maxv;

    public int getMaxv() {
        return maxv;
    }

    public void setMaxv(int value) {
        this.maxv = value;
    }

    private int minv;

    public int getMinv() {
        return minv;
    }

    public void setMinv(int value) {
        this.minv = value;
    }

    /**
     * Holds the slice count; 0 until set.
     */
    private int num_slices;

    public int getNumSlices() {
        return num_slices;
    }

    public void setNumSlices(int value) {
        this.num_slices = value;
    }

    private List<String> standard_names;

    public List<String> getStandardNames() {
        return standard_names;
    }

    public void setStandardNames(List<String> value) {
        this.standard_names = value;
    }

    private String field;

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }

    /**
     * Holds the compare-on value as plain text, with no list of allowed values here.
     */
    private String compare_on;

    public String getCompareOn() {
        return compare_on;
    }

    public void setCompareOn(String value) {
        this.compare_on = value;
    }
}
