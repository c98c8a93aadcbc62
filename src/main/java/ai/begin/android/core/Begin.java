/*
 * Collects user, object, interaction and label data supplied by callers, turns it into numeric
 * embeddings by running server-sent instructions through BeginProcessor, and hands the results to
 * BeginAPI. Callers first fill userFeatures, objectList, interactionList and labels through the
 * update and addLabel methods and set userId. processInstructions(JsonObject, ...) then sends each
 * top-level key to processUser, processInteractions or processObject, and each of those writes one
 * branch into the shared embeddingObject. That object lives across calls, so branches from earlier
 * runs stay until the same key is written again. The Map-based processInstructions path instead
 * fills featureResponses, which submitUpdates sends.
 */
package ai.begin.android.core;

import ai.begin.android.api.BeginAPI;
import ai.begin.android.api.ResponseInterface;
import ai.begin.android.fcmobject.InstructionModel;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.EmbeddingModel;
import ai.begin.android.utils.BLog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Begin {

    /**
     * Features of the current user keyed by Feature.Id; a later feature with the same Id replaces
     * the earlier one. BeginProcessor runs user instructions against this very map and adds a
     * chainResponse entry to it while a chain runs.
     */
    public Map<String, Feature> userFeatures = new HashMap<>();
    /**
     * Results of the Map-based processInstructions path keyed by instruction FID; never cleared
     * here, so submitUpdates sends every result gathered so far.
     */
    public Map<String, Double> featureResponses = new HashMap<>();
    private BeginAPI apiService;
    public ArrayList<EmbeddingModel> userEmbeddingList = new ArrayList<>();
    String appId;
    String licenseKey;
    /**
     * Version from the last processInstructions(JsonObject, ...) call, also sent as version_number
     * in the posted JSON.
     */
    int version=0;

    /**
     * One ObjectModel per object type, found by name; each maps an object id to that object's own
     * feature map.
     */
    ArrayList<ObjectModel> objectList = new ArrayList<>();

    /**
     * One ObjectModel per object type, used here only for its InteractionModels, each holding the
     * action ids recorded for one id.
     */
    ArrayList<ObjectModel> interactionList = new ArrayList<>();
    /**
     * One LabelModel per object type, mapping an object id to its distinct label ids.
     */
    ArrayList<LabelModel> labels = new ArrayList<>();
    /**
     * Per object type, the label ids allowed in the output; replaced by
     * processInstructions(JsonObject, ...) and used to filter labels.
     */
    Map<String, ArrayList<String> > parsedLabels = new HashMap<>();
    /**
     * Key of the user and interactions branches of the output; stays the empty string until
     * setUserId is called.
     */
    String userId ="";
    /**
     * Output built up by processUser, processObject and processInteractions, one key per branch;
     * not reset between calls.
     */
    JSONObject embeddingObject = new JSONObject();



    public Begin(String appId, String key){
        this.appId = appId;
        this.licenseKey = key;
        // The client is built once from these credentials and serves every network call below.
        this.apiService = new BeginAPI(this.appId, this.licenseKey);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /* update user feature array */
    public void updateUserFeatures(Feature feature){
        userFeatures.put(feature.Id, feature);
    }

    /**
     * Linear search by object name that returns -100, not -1, when nothing matches; every caller
     * compares against -100. Entries added through the update methods have unique names, so the
     * first match is the only one.
     */
    public int contains(String objectName, ArrayList<ObjectModel> list) {
        for(int i=0;i<list.size();i++){
            ObjectModel model = list.get(i);
            if(model.getObjectName().equals(objectName)){
                return i;
            }
        }
        return -100;
    }

    /* update object feature array */
    public void updateObjectFeatures(String objectType, String objectId, Feature feature) {

        // Finds or creates the ObjectModel for this type, so each type appears once in objectList.
        int index = contains(objectType, this.objectList);
        if (index == -100) {
            this.objectList.add(new ObjectModel(objectType));
            index = this.objectList.size() - 1;
        }
        ObjectModel objectModel = this.objectList.get(index);

        // A known object id gets the feature added or replaced by Id in its existing map; a new id
        // starts a map holding just this feature.
        Map<String,Feature> val = objectModel.getObjectMap().get(objectId);
        if(val != null){
            objectModel.getObjectMap().get(objectId).put(feature.Id, feature);
        }
        else
        {
            Map<String,Feature> map = new HashMap<>();
            map.put(feature.Id, feature);
            objectModel.getObjectMap().put(objectId, map);
        }

    }

    /**
     * Same -100 convention as contains, matching InteractionModel ids.
     */
    public int containsInteractions(String id, ArrayList<InteractionModel> list) {
        for(int i=0;i<list.size();i++){
            InteractionModel model = list.get(i);
            if(model.getId().equals(id)){
                return i;
            }
        }
        return -100;
    }

    /**
     * Records that id took action value_id under the given object type. Actions are appended with
     * no duplicate check; processInteractions only tests membership, so repeats do not change its
     * score.
     */
    public void updateInteractions(String objectType, String id, String value_id){

        int index = contains(objectType, this.interactionList);
        if (index == -100) {
            this.interactionList.add(new ObjectModel(objectType));
            index = this.interactionList.size() - 1;
        }
        ObjectModel objectModel = this.interactionList.get(index);

        int interactionIndex = containsInteractions(id, objectModel.getInteractionList());
        if(interactionIndex == -100){
            InteractionModel interactionModel = new InteractionModel(id);
            interactionModel.setId(id);
            interactionModel.getActions().add(value_id);
            objectModel.getInteractionList().add(interactionModel);
        }
        else {
            InteractionModel interactionModel = objectModel.getInteractionList().get(interactionIndex);
            interactionModel.getActions().add(value_id);
        }

    }

    /**
     * Same -100 convention, searching labels by object name.
     */
    int containsLabels(String objectName){
        for(int i=0;i<labels.size(); i++){
            if(labels.get(i).getObjectName().equals(objectName)){
                return i;
            }
        }
        return -100;
    }

    /**
     * Unlike interaction actions, label ids stay distinct per object id: adding the same value_id
     * twice leaves one entry.
     */
    public void addLabel(String objectType, String id, String value_id){
        int index = containsLabels(objectType);
        if (index == -100) {
            LabelModel model = new LabelModel(objectType);
            this.labels.add(model);
            index = this.labels.size() - 1;
        }
        LabelModel labelModel = this.labels.get(index);

        if(labelModel.getObjectMap().get(id) != null){

            if(!labelModel.getObjectMap().get(id).contains(value_id))
                labelModel.getObjectMap().get(id).add(value_id);

        }
        else {
            ArrayList<String> list = new ArrayList<>();
            list.add(value_id);
            labelModel.getObjectMap().put(id, list);
        }
    }

    /* process begin instructions */
    public void processInstructions(Map<String, String> data) {
        // data must hold an instructions entry whose value is a JSON array of instruction models.
        InstructionModel[] models = new Gson().fromJson(data.get("instructions"), InstructionModel[].class);
        // One processor over userFeatures serves every instruction; process replaces its embedding
        // list on each call.
        BeginProcessor beginProcessor = new BeginProcessor(this.userFeatures);
        for (InstructionModel model : models) {
            // Each instruction runs alone, so the last entry of its embedding is its own result.
            ArrayList<EmbeddingModel> result = beginProcessor.process(new InstructionModel[]{model});
            // An empty result, such as a chain with no steps, stores nothing; a later instruction
            // with the same FID overwrites the earlier value.
            if (!result.isEmpty())
                featureResponses.put(model.getFID(), result.get(result.size() - 1).getDoubleValue());
        }
    }


    public void processInstructions(JsonObject instr, Map<String, ArrayList<String>> labelsObject, int version, boolean shouldPost) {
        this.version = version;
        // Set before dispatch because processUser and processObject filter labels against it.
        this.parsedLabels = labelsObject;
        // Each key writes its own branch of embeddingObject, so the key order of instr does not
        // change which branch a result lands in.
        Set<Map.Entry<String, JsonElement>> entries = instr.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            if(entry.getKey().equals("user")){
                JsonArray user = instr.get("user").getAsJsonArray();
                InstructionModel[] model = new Gson().fromJson(user, InstructionModel[].class);
                processUser(model);
            }
            else if(entry.getKey().equals("interactions")){
                JsonArray interactionsArray = instr.get("interactions").getAsJsonArray();
                InstructionModel[] model = new Gson().fromJson(interactionsArray, InstructionModel[].class);
                processInteractions(model);
            }
            else
            {
                // Any other key is taken as an object type name; its instructions run over every
                // object of that type in objectList.
                JsonArray content = instr.get(entry.getKey()).getAsJsonArray();
                InstructionModel[] model = new Gson().fromJson(content, InstructionModel[].class);
                processObject(model, entry.getKey());
            }
        }

        // Wraps the whole accumulated embeddingObject, including branches from earlier calls, with
        // the version number.
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put("embeddings", embeddingObject);
            finalObject.put("version_number", version);
            BLog.d("JSON", finalObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With shouldPost false the JSON is still built and logged but not sent.
        if(shouldPost) postInstructions(finalObject);
    }


    /**
     * Runs the user instructions over userFeatures, keeps the list in userEmbeddingList, and
     * writes the user branch with filtered labels.
     */
    void processUser(InstructionModel[] instructionModels){
        BeginProcessor beginProcessor = new BeginProcessor(this.userFeatures);
        this.userEmbeddingList = beginProcessor.process(instructionModels);
        Object[] objects = getEmbeddingArray(this.userEmbeddingList);

        if(objects == null) return;

        // Only labels recorded for the user type under the current userId that also appear in
        // parsedLabels for user are kept. Example: labels {u1: [a, b]}, userId u1 and parsedLabels
        // user [b, c] give [b]; with no user entry in parsedLabels the list stays empty.
        ArrayList<String> labelList = new ArrayList<>();
        int index = containsLabels("user");
        if(index != -100){

            LabelModel labelModel = labels.get(index);

            Iterator<Map.Entry<String, ArrayList<String>>> entries = labelModel.getObjectMap().entrySet().iterator();
            while (entries.hasNext()) {

                Map.Entry<String, ArrayList<String>> objectMap = entries.next();
                String objKey = objectMap.getKey();
                ArrayList<String> objectLabels = objectMap.getValue();

                if(parsedLabels.get("user") != null){
                    ArrayList<String> pList = parsedLabels.get("user");
                    if(objKey.equals(this.userId)){
                        for(String lbl: objectLabels){
                            if(pList.contains(lbl))
                                labelList.add(lbl);
                        }
                    }
                }


            }
        }


        try {

            JSONObject innerobject = new JSONObject();
            JSONObject userObject = new JSONObject();
            userObject.put("labels",new JSONArray(labelList));
            userObject.put("embedding",new JSONArray(objects));
            userObject.put("tokens",addTokens());
            // The user branch is replaced as a whole by one entry keyed by userId.
            innerobject.put(userId, userObject);
            this.embeddingObject.put("user", innerobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * Runs the same instruction array once per object id of the named type, each time over that
     * object's own feature map, so each id gets its own embedding.
     */
    void processObject(InstructionModel[] instructionModels, String modelName){
        //loop through object map for each object id
        for(ObjectModel objectModel : this.objectList){
            if(objectModel.getObjectName().equals(modelName)) {
                JSONObject innerobject = new JSONObject();
                Iterator<Map.Entry<String, Map<String, Feature>>> objectEntries = objectModel.getObjectMap().entrySet().iterator();

                while (objectEntries.hasNext()) {

                    Map.Entry<String, Map<String, Feature>> objectMap = objectEntries.next();
                    String objkey = objectMap.getKey();
                    Map<String, Feature> object = objectMap.getValue();

                    // A fresh processor per object keeps embeddings apart; any chainResponse it
                    // writes goes into this object's map in objectList.
                    BeginProcessor beginProcessor = new BeginProcessor(object);
                    ArrayList<EmbeddingModel> objectEmbeddingList = beginProcessor.process(instructionModels);

                    Object[] objects = getEmbeddingArray(objectEmbeddingList);

                    if(objects == null) continue;


                    // Label filtering mirrors processUser, but matches this object's id and the
                    // type's entry in parsedLabels.
                    ArrayList<String> labelList = new ArrayList<>();
                    int index = containsLabels(objectModel.getObjectName());
                    if(index != -100){

                        LabelModel labelModel = labels.get(index);

                        Iterator<Map.Entry<String, ArrayList<String>>> entries = labelModel.getObjectMap().entrySet().iterator();
                        while (entries.hasNext()) {

                            Map.Entry<String, ArrayList<String>> objectMapInner = entries.next();
                            String okey = objectMapInner.getKey();
                            ArrayList<String> objectLabels = objectMapInner.getValue();

                            if(parsedLabels.get(objectModel.getObjectName()) != null){
                                ArrayList<String> pList = parsedLabels.get(objectModel.getObjectName());
                                if(okey.equals(objkey)){
                                    for(String lbl: objectLabels){
                                        if(pList.contains(lbl))
                                            labelList.add(lbl);
                                    }
                                }
                            }


                        }
                    }


                    try {
                        JSONObject builtObject = new JSONObject();
                        builtObject.put("labels",new JSONArray(labelList));
                        builtObject.put("embedding",new JSONArray(objects));
                        builtObject.put("tokens",addTokens());
                        innerobject.put(objkey, builtObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }

                try {
                    // Replaces the type's branch with the objects built in this call.
                    this.embeddingObject.put(objectModel.getObjectName(), innerobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }


    }

    /**
     * Scores each recorded interaction of an object type by the highest value among the
     * instruction's sequence params whose action id that interaction recorded.
     */
    void processInteractions(InstructionModel[] interactions){

        JSONObject outerObject = new JSONObject();
        JSONObject middleObject = new JSONObject();

        for(InstructionModel istr : interactions){
            // Turns the sequence map into (action id, value) pairs; values must parse as integers
            // for the max below.
            ArrayList<InteractionModel> keyValueList = new ArrayList<>();
            Iterator<Map.Entry<String, String>> entries = istr.getParams().getSequenceMap().entrySet().iterator();
            while (entries.hasNext()) {

                Map.Entry<String, String> param = entries.next();
                String actionId = param.getKey();
                String value = param.getValue();

                InteractionModel model = new InteractionModel(actionId);
                model.setValue(value);
                keyValueList.add(model);
            }

            // Instructions for an object type with no recorded interactions add nothing to the
            // output.
            int index = contains(istr.get_with_object(), this.interactionList);
            if(index != -100){
                ObjectModel objectModel = this.interactionList.get(index);
                JSONObject innerObject = new JSONObject();
                for(InteractionModel interactionModel :objectModel.getInteractionList()){
                    // Stays -1 when none of the interaction's actions appear in the params, which
                    // falls into the NEGATIVE case.
                    int max = -1;
                    for (int i=0;i<keyValueList.size();i++){
                        // Example: actions [view, like] with params {view: 3, like: 5, share: 7}
                        // give max 5, since share was never recorded for this interaction.
                        if(interactionModel.getActions().contains(keyValueList.get(i).getId())){
                            if(Integer.parseInt(keyValueList.get(i).getValue()) > max)
                                max = Integer.parseInt(keyValueList.get(i).getValue());
                        }
                    }

                    JSONObject productJson  = new JSONObject();
                    try {
                        // Above 4 is POSITIVE with sent_bin 2, exactly 4 is NEUTRAL, and anything
                        // lower, including -1, is NEGATIVE; NEUTRAL and NEGATIVE both get sent_bin
                        // 1.
                        productJson.put("sentiment", max);
                        if(max >4){
                            productJson.put("label", "POSITIVE");
                            productJson.put("sent_bin", 2);

                        }
                        else if(max == 4)
                        {
                            productJson.put("label", "NEUTRAL");
                            productJson.put("sent_bin", 1);

                        }
                        else
                        {
                            productJson.put("label", "NEGATIVE");
                            productJson.put("sent_bin", 1);


                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        innerObject.put(interactionModel.getId(), productJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    // A later instruction for the same object type replaces this entry.
                    middleObject.put(objectModel.getObjectName(),innerObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
        try {
            // Nesting is interactions, then userId, then object type, then interaction id; the
            // interactions branch is replaced on every call.
            outerObject.put(this.userId, middleObject);
            this.embeddingObject.put("interactions", outerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a new token object on each call with empty input_ids and attention_mask and len_ 0,
     * so no two entries share one instance.
     */
    JSONObject addTokens(){
        JSONObject tokenJson = new JSONObject();
        try {
            tokenJson.put("input_ids", new JSONArray());
            tokenJson.put("attention_mask", new JSONArray());
            tokenJson.put("len_", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenJson;
    }

    void postInstructions(JSONObject embeddingJson){
        apiService.postInstructionsEmbedding(embeddingJson);
    }

    /**
     * Flattens embeddings into plain values for JSONArray, keeping list order: the int value
     * unless it equals -13371337, otherwise the double value.
     */
    Object[] getEmbeddingArray(ArrayList<EmbeddingModel> embeddingList){
        ArrayList<Object> embedList = new ArrayList<>();
        for(EmbeddingModel em: embeddingList){
            if(em.getIntValue() != -13371337){
                embedList.add(em.getIntValue());
            }
            else
            {
                embedList.add(em.getDoubleValue());
            }
        }
        return embedList.toArray();
    }

    /* send instructed features to server */
    void submitUpdates() {
        // featureResponses is not cleared after sending, so the next submit repeats these values.
        BLog.d("Begin", this.featureResponses.toString());
        apiService.submitFeatures(this.featureResponses);
    }

    /* fetch instructions of the configured license key and application */
    void fetchInstructions(ResponseInterface responseInterface) {
        // This and the calls below pass straight to BeginAPI, and results arrive through
        // responseInterface.
        apiService.fetchInstructions(responseInterface);
    }

    /* predict engagement */
    void predictEngagement(String projectId, String objectId, String userId, ResponseInterface responseInterface){
        apiService.predictEngagement(projectId, objectId, userId, responseInterface);
    }

    void recommend(String projectId, String targetId, int limit, int page, ResponseInterface responseInterface){
        apiService.recommend(projectId, targetId, limit, page, responseInterface);
    }

    void classify(String projectId, String targetId, ResponseInterface responseInterface){
        apiService.classify(projectId, targetId, responseInterface);
    }

    void fakeDetect(String projectId, String id, ResponseInterface responseInterface){
        apiService.fakeDetect(projectId, id, responseInterface);
    }

    void inference(ResponseInterface responseInterface) {
        apiService.inference(responseInterface);
    }

    /* process background instructions and submit feature response to the server */
    void processInstructionsAndSubmitUpdates(Map<String, String> data) {
        // Instructions are processed first so featureResponses holds their results when submitted.
        processInstructions(data);
        submitUpdates();
    }
}
