package ai.begin.android.feature.instructions;

import ai.begin.android.feature.Feature;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for providing feature setup instructions for one or more
 * type of inputs. The exact set of instructions if configured in the fcm.json
 * file of a given model.
 */
public abstract class Instruction {
    /**
     * Instructions return these sentinels instead of throwing. They are small enough to sit apart
     * from real outputs such as counts, years, bins or the boolean codes 1.0 and 2.0.
     */
    public double ERR_NUMBER = 0.00011d;
    public double EMPTY_NUMBER = 0.00012d;

    /**
     * Execute generate a mathematical representation of a structured data value
     * Target value is also associated with the instruction
     *
     * @param feature prior to calculation
     */
    public abstract Object execute(Feature feature);

    /**
     * Json instruction model class for providing feature setup instructions
     */
    public class JsonInstruction {
        /**
         * These names must match the keys in the model's fcm.json. Renaming the Java fields is
         * fine, but changing the annotation values breaks parsing.
         */
        @SerializedName("featureId")
        String featureId;
        @SerializedName("instruct")
        String instruction;
        @SerializedName("order")
        Integer order;
        @SerializedName("params")
        Params params;

        public class Params {

        }

        public String getFeatureId() {
            return featureId;
        }

        public String getInstruction() {
            return instruction;
        }

        public Params getParams() {
            return params;
        }

        public Integer getOrder() {
            return order;
        }

    }
}
