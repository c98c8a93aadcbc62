/*
 * Turns a categorical feature value into a number by looking up its string form in the sequence
 * map from params and parsing the mapped entry as an integer. A null feature, null or empty text
 * and any feature type other than text or numerical all look up the key "_GB_EMPTY".
 */
package ai.begin.android.feature.instructions.category;

import ai.begin.android.fcmobject.Params;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;
import ai.begin.android.feature.instructions.numerical.NumericalFeature;
import ai.begin.android.feature.instructions.text.TextFeature;

/**
 * Model class for providing instructions for categorical values
 */

public class SequenceInstruction extends Instruction {
    String           instruction;
    Params params;
    @Override
    public Double execute(Feature feature) {
        if (feature == null){
            return calculateSequence("_GB_EMPTY");
        }else if (feature instanceof TextFeature) {
            if(((TextFeature) feature).value == null) return calculateSequence("_GB_EMPTY");
            if(((TextFeature) feature).value.equals("")) return calculateSequence("_GB_EMPTY");
            return calculateSequence(((TextFeature) feature).value);
        }else if (feature instanceof NumericalFeature) {
            // A double becomes text with a decimal part, so a value of 3 looks up the key "3.0",
            // not "3".
            return calculateSequence(((NumericalFeature) feature).value + "");
        }
        return calculateSequence("_GB_EMPTY");
    }
    Double calculateSequence(String key){
        int num = 0;
        try {
            num = Integer.parseInt(params.getSequenceMap().get(key));
        }catch(NumberFormatException nfe) {
            return ERR_NUMBER;
        }
        return (double) num;
    }


    public SequenceInstruction(String instruction, Params params) {

        this.instruction = instruction;
        this.params = params;
    }
}
