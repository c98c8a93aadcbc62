package ai.begin.android.feature;

import ai.begin.android.feature.instructions.Instruction;

import java.util.HashMap;

/**
 * A feature is a variable in the incoming data we wish to process for inference.
 * The class supports feature preparation for numerical, sting and date type data
 */
public abstract class Feature {

    /**
     * Key used to match this feature with its instructions and with other features that an
     * instruction refers to by field.
     */
    public final String Id;
    public final String Type;
    /**
     * Not set by the constructor, so it stays null until a caller assigns a map.
     */
    public HashMap<String, Instruction> processMemory;

    /**
     * Feature instances created by the engine where we generate instructions
     * to convert a string or numerical value to a mathematical representation
     * for analysis AND store the output in a value variable - which may in a
     * that may exist in several types, e.g., array, tuple etc.
     *
     * @param Id         The identifier of the feature as defined in the models fcm.json
     * @param Type       The data type of the feature (text, number, date...)
     */
    public Feature(String Id,
                   String Type) {

        // Id and Type are final, so a feature cannot be re-keyed after it is built.
        this.Id = Id;
        this.Type = Type;

    }
}
