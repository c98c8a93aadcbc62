package ai.begin.android.feature.instructions;

/**
 * One entry of an embedding, holding either an int or a double. An entry that holds a double has
 * -13371337 in its int slot.
 */
public class EmbeddingModel {
    int intValue = -13371337;
    double doubleValue;

    public EmbeddingModel(int intValue) {
        this.intValue = intValue;
        // The int form fills the double slot too, so getDoubleValue reads every entry; the tests
        // rely on that.
        this.doubleValue = intValue;
    }

    public EmbeddingModel(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }
}
