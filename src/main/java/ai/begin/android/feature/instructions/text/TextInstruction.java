/*
 * Maps a text feature to a number chosen by the instruction name. "Length" gives the character
 * count, "CountDigits" gives how many characters are digits, and any other name gives 0. A null
 * feature gives ERR_NUMBER, and so does any exception, including a non-text feature or a null
 * instruction. A null value gives EMPTY_NUMBER.
 */
package ai.begin.android.feature.instructions.text;

import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;

/**
 * Model class for providing instructions for text values
 */
public class TextInstruction extends Instruction {
    String instruction;

    /**
     * @param feature prior to calculation
     */
    @Override
    public Double execute(Feature feature) {
        try {
            if (feature == null) return ERR_NUMBER;
            if (((TextFeature) feature).value == null) return EMPTY_NUMBER;
            if (instruction.equals("Length")) {
                return lengthCalculation(((TextFeature) feature).value);
            } else if (instruction.equals("CountDigits")) {
                return countCalculation(((TextFeature) feature).value);
            } else {
                return standardCalculation(((TextFeature) feature).value);
            }
        } catch (Exception e) {
            return ERR_NUMBER;
        }
    }

    public TextInstruction(String instruction) {

        this.instruction = instruction;
    }

    /**
     * Counts UTF-16 code units, so a character outside the Basic Multilingual Plane adds 2.
     */
    Double lengthCalculation(String value) {
        return (double) value.length();
    }

    Double countCalculation(String value) {
        int count = 0;
        int len = value.length();
        for (int i = 0; i < len; i++) {
            // Character.isDigit accepts any Unicode decimal digit, not just 0-9; for example
            // "a1b22" counts 3.
            if (Character.isDigit(value.charAt(i))) {
                count++;
            }
        }
        return (double) count;
    }

    Double standardCalculation(String value) {
        return 0d;
    }
}
