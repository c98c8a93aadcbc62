package ai.begin.android.feature.instructions.boolinstr;

import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;
import ai.begin.android.feature.instructions.text.TextFeature;

/**
 * Model class for providing instructions for boolean values
 * Numerical target values are to be returned as shown
 * <p>
 * "true" --> 2.0d;
 * "false" --> 1.0;
 * "" --> Instruction.EMPTY_NUMBER
 * <p>
 * What an error occurs in the output of the MLL:
 * --> Instruction.ERR_NUMBER.
 */
public class BooleanInstruction extends Instruction {
    String           instruction;
    @Override
    public Double execute(Feature feature) {
        try {
            if (feature == null) return ERR_NUMBER;
            // The cast throws for a feature that is not a TextFeature, and the catch below turns
            // that into ERR_NUMBER.
            if (((TextFeature) feature).value == null) return EMPTY_NUMBER;
            if (((TextFeature) feature).value.equals("true")) {
                return 2.0;
            } else if (((TextFeature) feature).value.equals("false")) {
                return 1.0;
            }
            // Any text other than exactly "true" or "false" counts as empty. The match is
            // case-sensitive, so "True" lands here.
            return EMPTY_NUMBER;
        } catch (Exception e) {
            // Any failure maps to ERR_NUMBER, so execute never throws.
            return ERR_NUMBER;
        }
    }
    public BooleanInstruction(String instruction) {

        this.instruction = instruction;
    }
}
