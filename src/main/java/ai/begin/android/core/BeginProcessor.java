/*
 * Turns instruction models into an embedding list by evaluating each against a feature map.
 * process orders the instructions, decideInstruction dispatches each by name to a typed
 * instruction class, and every non-chained result is appended to embeddingList. Chains link their
 * steps through a chainResponse feature written into the same map the caller passed in, so that
 * map changes while a chain runs.
 */
package ai.begin.android.core;

import ai.begin.android.fcmobject.InstructionModel;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.EmbeddingModel;
import ai.begin.android.feature.instructions.boolinstr.BooleanInstruction;
import ai.begin.android.feature.instructions.category.SequenceInstruction;
import ai.begin.android.feature.instructions.date.DateInstruction;
import ai.begin.android.feature.instructions.location.LocationInstruction;
import ai.begin.android.feature.instructions.numerical.NumericalFeature;
import ai.begin.android.feature.instructions.numerical.SliceInstruction;
import ai.begin.android.feature.instructions.text.TextInstruction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BeginProcessor {
    /**
     * Result of the most recent chain step; overwritten on each step of every chain.
     */
    double chainResult = 0;
    /**
     * Holds the caller's map itself, not a copy; instructions read features by FID from it and
     * chains write chainResponse into it.
     */
    public Map<String, Feature> features = new HashMap<>();
    /**
     * Results of one process call; replaced at its start, so a list returned earlier is not
     * changed by later calls.
     */
    public ArrayList<EmbeddingModel> embeddingList = new ArrayList<>();

    /* initialize instruction processor with feature collection */
    public BeginProcessor(Map<String, Feature> features) {
        this.features = features;
    }

    /* process array of instructions of same processor */
    public ArrayList<EmbeddingModel> process(InstructionModel[] instructionModels) {
        embeddingList = new ArrayList<>();
        //order the instructions
        Arrays.sort(instructionModels, (o1, o2) -> Integer.valueOf(o1.getHigherOrder()).compareTo(o2.getHigherOrder()));
        for (InstructionModel instructionModel : instructionModels) {
            decideInstruction(instructionModel, false);
        }
        return embeddingList;
    }

    /* decide instruction type based on instruction name and process instructions */
    Double decideInstruction(InstructionModel instructionModel, boolean isChain) {
        // Unknown names and the empty name return 0; the empty name runs a chain, whose results
        // reach embeddingList only through its own steps.
        double val = 0;
        switch (instructionModel.getInstruct()) {
            case "Slice":
                val = sliceInstruction(instructionModel, isChain);
                break;
            case "Length":
            case "CountDigits":
            case "StandardName":
                val = textInstruction(instructionModel, isChain);
                break;
            case "Age":
            case "CompareDates":
                val = dateInstruction(instructionModel, isChain);
                break;
            case "DistanceFromField":
            case "DistanceFromPoint":
                val = locationInstruction(instructionModel, isChain);
                break;
            case "Sequence":
                val = sequenceInstruction(instructionModel, isChain);
                break;
            case "Boolean":
                val = booleanInstruction(instructionModel, isChain);
                break;
            // An empty instruct name marks a chain container whose steps sit in getChains.
            case "":
                chainInstruction(instructionModel);
                break;
            default:
                break;
        }
        return val;
    }

    /* process slice instruction */
    Double sliceInstruction(InstructionModel instructionModel, boolean isChain) {
        SliceInstruction inst = new SliceInstruction(instructionModel.getParams().getMinv(), instructionModel.getParams().getMaxv(),
                instructionModel.getParams().getNumSlices(), instructionModel.getFID());
        double sliceresult = inst.execute(features.get(instructionModel.getFID()));
        // Inside a chain only the final step, called with isChain false, adds to the embedding;
        // the same rule holds in every typed method below.
        if (!isChain) {
            addToEmbedding(sliceresult);
        }
        return sliceresult;
    }

    /* process text instruction */
    Double textInstruction(InstructionModel instructionModel, boolean isChain) {
        TextInstruction textInstruction = new TextInstruction(instructionModel.getInstruct());
        double textresult = textInstruction.execute(features.get(instructionModel.getFID()));
        if (!isChain) {
            addToEmbedding(textresult);
        }
        return textresult;
    }

    Double booleanInstruction(InstructionModel instructionModel, boolean isChain) {
        BooleanInstruction booleanInstruction = new BooleanInstruction(instructionModel.getInstruct());
        double booleanResult = booleanInstruction.execute(features.get(instructionModel.getFID()));
        if (!isChain) {
            addToEmbedding(booleanResult);
        }
        return booleanResult;
    }

    /* process date instruction */
    Double dateInstruction(InstructionModel instructionModel, boolean isChain) {
        DateInstruction dateInstruction = new DateInstruction(instructionModel.getInstruct(), instructionModel.getParams(), features);
        double dateResult = dateInstruction.execute(features.get(instructionModel.getFID()));
        if (!isChain) {
            addToEmbedding(dateResult);
        }
        return dateResult;
    }

    /* process chained instructions, passing each result on to the next one */
    void chainInstruction(InstructionModel instructionModel) {
        // Each inner list is one chain, sorted by order (stably) and run step by step.
        for(List<InstructionModel> chains : instructionModel.getChains())
        {
            Collections.sort(chains, (o1, o2) -> Integer.valueOf(o1.getOrder()).compareTo(o2.getOrder()));
            for(int i = 0; i < chains.size(); i++){
                InstructionModel chainInstruction = chains.get(i);
                // Every step first takes the parent FID; steps after the first then switch to
                // chainResponse.
                chainInstruction.setFID(instructionModel.getFID());
                // A chain of length one only runs this branch, so its only step is also its last.
                if(i == 0) {
                    // Example: steps Length then Slice; Length on the parent feature gives 7.0,
                    // stored as chainResponse 7, and Slice reads that and adds its result to the
                    // embedding. Results are cast to int, so 7.9 is passed on as 7.
                    this.chainResult = decideInstruction(chainInstruction, chains.size() > 1);
                    if (chains.size() > 1)
                        this.features.put("chainResponse", new NumericalFeature("chainResponse", (int)this.chainResult));
                }
                else if(i == chains.size() -1)
                {
                    chainInstruction.setFID("chainResponse");
                    this.chainResult = decideInstruction(chainInstruction, false);
                    // Removed after the last step so the next chain or instruction does not read
                    // it.
                    this.features.remove("chainResponse");
                }
                else
                {
                    chainInstruction.setFID("chainResponse");
                    this.chainResult = decideInstruction(chainInstruction, true);
                    // Middle steps read the previous result and replace it with their own.
                    this.features.put("chainResponse", new NumericalFeature("chainResponse", (int)this.chainResult));
                }
            }
        }
    }

    /* process location instruction */
    Double locationInstruction(InstructionModel instructionModel, boolean isChain) {
        LocationInstruction locationInstruction = new LocationInstruction(instructionModel.getInstruct(), instructionModel.getParams(), features);
        double locationResult = locationInstruction.execute(features.get(instructionModel.getFID()));
        if (!isChain) {
            addToEmbedding(locationResult);
        }
        return locationResult;
    }

    /* process sequence instruction */
    Double sequenceInstruction(InstructionModel instructionModel, boolean isChain) {
        SequenceInstruction sequenceInstruction = new SequenceInstruction(instructionModel.getInstruct(), instructionModel.getParams());
        double seqResult = sequenceInstruction.execute(features.get(instructionModel.getFID()));
        if (!isChain) {
            addToEmbedding(seqResult);
        }
        return seqResult;
    }

    /* add responses of all instructions to embedding model */
    void addToEmbedding(Object result) {
        // Every caller passes a double, which boxes to Double, so those calls take the
        // EmbeddingModel(double) branch.
        if (result instanceof Integer) {
            embeddingList.add(new EmbeddingModel((int)result));
        } else {
            embeddingList.add(new EmbeddingModel((double)result));
        }
    }

}
