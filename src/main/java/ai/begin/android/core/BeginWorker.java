/*
 * Acts as a process-wide facade for the SDK. It keeps one shared worker, tracks which user and
 * object ids were registered, and forwards feature updates, interactions, labels and prediction
 * requests to a single Begin instance. The constructor must run before anything else: it stores
 * the context and credentials in statics, points TinyDB at the context, builds Begin and saves the
 * app id and key in shared preferences. fetchDecide pulls the server's instructions, caches the
 * first entry's id, body, version and labels in fields, then processFetchedData hands those cached
 * values back to Begin. logTest reads Begin's user and object feature collections into one text
 * dump.
 */
package ai.begin.android.core;

import ai.begin.android.api.ResponseInterface;
import ai.begin.android.api.responses.InferenceResponse;
import ai.begin.android.fcmobject.InstructionModel;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.location.LocationFeature;
import ai.begin.android.feature.instructions.location.LocationModel;
import ai.begin.android.feature.instructions.numerical.NumericalFeature;
import ai.begin.android.feature.instructions.text.TextFeature;
import ai.begin.android.utils.BLog;
import ai.begin.android.utils.SharedPrefUtils;
import ai.begin.android.utils.TinyDB;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BeginWorker {
    /**
     * Receives nearly every update and request this class forwards; it is created in the
     * constructor with the app id and license key.
     */
    private Begin begin;




    /**
     * The constructor overwrites this on every call, so the most recently built worker is the one
     * getInstance returns.
     */
    static BeginWorker instance;
    /**
     * Written by the constructor; getInstance reads this value only when no instance exists yet.
     */
    static String licenseKey = "";
    static String appId = "";
    InstructionModel[] userInstructions;
    InstructionModel[] objectInstructions;
    InstructionModel[] interactions;
    /**
     * Holds the "version" read from the last fetched instruction; processFetchedData passes it to
     * Begin, and it stays 0 until a fetch succeeds.
     */
    int versionInt;



    /**
     * Holds the id of the first fetched instruction; it is also persisted through SharedPrefUtils.
     */
    String instructionId = "";

    /**
     * Static so that getInstance, the shared-preference writers and getContext all see the context
     * of the last constructed worker.
     */
    static Context context;


    /**
     * Maps an object type to the ids registered under it. A repeated registration appends the id
     * again, and lookups only test membership, so duplicates do no harm.
     */
    Map<String, ArrayList<String>> objects = new HashMap<>();
    /**
     * Replaced as a whole by each successful fetch; it is passed to Begin as the label map.
     */
    Map<String, ArrayList<String>> labelsObject = new HashMap<>();
    /**
     * An empty string means no user is registered, and every user-field update method checks this
     * before forwarding.
     */
    String userId = "";
    JsonObject instructionJson;


    /**
     * Before any constructor has run, this builds a worker from the empty static appId, licenseKey
     * and a null context.
     */
    public static synchronized BeginWorker getInstance() {


        if (instance == null)
            instance = new BeginWorker(appId, licenseKey, context);

        return instance;
    }


    public BeginWorker(String appId, String licenseKey, Context context) {


        // The static context must be assigned before setAppId and setSecretKey below, because both
        // write shared preferences through it.
        BeginWorker.context = context;

        // Registering this object as the instance makes later getInstance calls return it, even if
        // an older worker existed.
        instance = this;
        BeginWorker.appId = appId;
        BeginWorker.licenseKey = licenseKey;

        TinyDB.dbContext = context;


        begin = new Begin(appId, licenseKey);


        //set sharedPeref
        setAppId(appId);
        // Saves the license key as the secret key in shared preferences.
        setSecretKey(licenseKey);

    }

    /**
     * Sets the id that unlocks the user update methods and passes it to Begin. It also registers
     * the id under the object type "user", so object-level updates addressed to type "user" pass
     * isObjectAvailable.
     */
    public void registerUser(String id) {
        userId = id;
        begin.setUserId(id);
        registerObject("user", id);
    }


    /**
     * A type that has no list yet gets a new one that holds this id; otherwise the id is appended.
     */
    public void registerObject(String objectName, String objectId) {

        if (objects.get(objectName) == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(objectId);
            objects.put(objectName, list);
        } else {
            objects.get(objectName).add(objectId);
        }

    }

    /**
     * With no registered user, the value is only logged and then dropped.
     */
    public void updateUserNumericalField(String key, int value) {
        if (!userId.equals("")) {
            begin.updateUserFeatures(new NumericalFeature(key, value));
        } else {
            BLog.i("You need to register a user first");
        }
    }

    public void updateUserTextField(String key, String value) {
        if (!userId.equals("")) {
            begin.updateUserFeatures(new TextFeature(key, value));
        } else {
            BLog.i("You need to register a user first");
        }
    }

    /**
     * Booleans are sent as text features holding "true" or "false".
     */
    public void updateUserBooleanField(String key, boolean value) {
        if (!userId.equals("")) {
            begin.updateUserFeatures(new TextFeature(key, value + ""));
        } else {
            BLog.i("You need to register a user first");
        }
    }

    /**
     * The parts are joined unpadded in day-month-year order, so "5", "3" and "99" become "5-3-99".
     */
    public void updateUserDateField(String key, String day, String month, String year) {
        if (!userId.equals("")) {
            begin.updateUserFeatures(new TextFeature(key, day + "-" + month + "-" + year));
        } else {
            BLog.i("You need to register a user first");
        }
    }

    /**
     * Like the other user updates, this only logs and drops the value when no user is registered.
     */
    public void updateLocationField(String key, LocationModel locationModel) {
        if (!userId.equals("")) {
            begin.updateUserFeatures(new LocationFeature(key, locationModel));
        } else {
            BLog.i("You need to register a user first");
        }
    }

    /**
     * Returns true only when the id is listed under the type. If the type is known but the id is
     * not, it logs the id message and then the type message before returning false.
     */
    boolean isObjectAvailable(String objectType, String objectId) {
        if (objects.get(objectType) != null) {
            if (objects.get(objectType).contains(objectId)) {
                return true;
            } else {
                BLog.i("Object with id: '" + objectId + "' for type: '" + objectType + "' doesn't exist, you need to register object first.");
            }
        }

        BLog.i("Object with type: '" + objectType + "' doesn't exist, you need to register object first.");
        return false;

    }

    /**
     * An update for an unregistered type or id is logged by isObjectAvailable and never reaches
     * Begin.
     */
    public void updateObjectTextField(String objectType, String objectId, String key, String value) {
        if (isObjectAvailable(objectType, objectId))
            begin.updateObjectFeatures(objectType, objectId, new TextFeature(key, value));
    }

    public void updateObjectDateField(String objectType, String objectId, String key, String day, String month, String year) {
        if (isObjectAvailable(objectType, objectId))
            begin.updateObjectFeatures(objectType, objectId, new TextFeature(key, day + "-" + month + "-" + year));
    }

    /**
     * This int overload and the double overload below differ only in the numeric type given to
     * NumericalFeature.
     */
    public void updateObjectNumericalField(String objectType, String objectId, String key, int value) {

        if (isObjectAvailable(objectType, objectId))
            begin.updateObjectFeatures(objectType, objectId, new NumericalFeature(key, value));

    }

    public void updateObjectNumericalField(String objectType, String objectId, String key, double value) {

        if (isObjectAvailable(objectType, objectId))
            begin.updateObjectFeatures(objectType, objectId, new NumericalFeature(key, value));

    }

    /**
     * As with the user boolean, the value becomes the text "true" or "false".
     */
    public void updateObjectBooleamField(String objectType, String objectId, String key, boolean value) {
        if (isObjectAvailable(objectType, objectId))
            begin.updateObjectFeatures(objectType, objectId, new TextFeature(key, value + ""));

    }


    /**
     * The arguments arrive as type, value, id but are forwarded to Begin as type, id, value.
     */
    public void registerInteraction(String objectType, String value, String objectId) {
        if (isObjectAvailable(objectType, objectId))
            begin.updateInteractions(objectType, objectId, value);
    }

    /**
     * Unlike the other object updates, labels skip the registration check.
     */
    public void addLabel(String objectType, String objectId, String value) {
        begin.addLabel(objectType, objectId, value);
    }


    /**
     * Passes the raw message data to Begin; any exception Begin throws propagates to the caller.
     */
    public void onMessageReceived(Map<String, String> data) throws Exception {
        begin.processInstructions(data);


    }

    public void learnFromData() {

        fetchDecide(true);


    }


    /**
     * The response must be a JSON object whose "instructions" array has a first entry with
     * "instruction_id", "instructions", "version" and "labels". Responses that are not objects are
     * ignored.
     */
    void fetchDecide(boolean shouldPost) {
        begin.fetchInstructions(new ResponseInterface() {
            @Override
            public void success(JsonElement obj) {
                if (obj instanceof JsonObject) {

                    instructionId = ((JsonObject) obj).get("instructions").getAsJsonArray().get(0).getAsJsonObject().get("instruction_id").getAsString();

                    // Persisted with the static context, so the constructor must already have run.
                    SharedPrefUtils.setInstructionId(instructionId, context);


                    instructionJson = ((JsonObject) obj).get("instructions").getAsJsonArray().get(0).getAsJsonObject().get("instructions").getAsJsonObject();


                    //Get Version
                    int version = ((JsonObject) obj).get("instructions").getAsJsonArray().get(0).getAsJsonObject().get("version").getAsInt();

                    //Get Labels
                    JsonObject labels = ((JsonObject) obj).get("instructions").getAsJsonArray().get(0).getAsJsonObject().get("labels").getAsJsonObject();
                    Gson gson = new Gson();
                    // Gson parses the labels object into a raw HashMap, and that map replaces the
                    // previous labels.
                    labelsObject = gson.fromJson(labels, HashMap.class);
                    versionInt = version;


                    // This must follow the field assignments above, because processFetchedData
                    // reads instructionJson, labelsObject and versionInt.
                    processFetchedData(shouldPost);
                }

            }

            @Override
            public void error(Object obj) {

            }
        });

    }


    /**
     * The parsed probabilities are only logged; nothing is returned to the caller.
     */
    public void inference() {

        begin.inference(new ResponseInterface() {
            @Override
            public void success(JsonElement obj) {
                if (obj instanceof JsonObject) {

                    Gson gson = new Gson();
                    InferenceResponse inferenceResponse = gson.fromJson(obj, InferenceResponse.class);
                    BLog.i("Inference result", "Fake prob: " + inferenceResponse.getFake_prob() + "\nNot fake prob: " + inferenceResponse.getNot_fake_prob());

                }

            }

            @Override
            public void error(Object obj) {

            }
        });

    }


    /**
     * Uses a limit of 20 and page 1 by default.
     */
    public void recommend(String projectId, String userId, ResponseInterface responseInterface) {

        begin.recommend(projectId, userId, 20, 1, responseInterface);
    }

    /**
     * A page below 1 is replaced by 1, so page 0 sends 1 and page 3 sends 3. The limit is passed
     * through unchanged.
     */
    public void recommend(String projectId, String userId, int limit, int page, ResponseInterface responseInterface) {

        int pg = 1;
        if (page >= 1)
            pg = page;

        begin.recommend(projectId, userId, limit, pg, responseInterface);
    }

    public void classify(String projectId, String targetId, ResponseInterface responseInterface) {
        begin.classify(projectId, targetId, responseInterface);
    }


    public void fakeDetect(String projectId, String id, ResponseInterface responseInterface) {
        begin.fakeDetect(projectId, id, responseInterface);
    }


    public void predictEngagement(String projectId, String objectId, String userId, ResponseInterface responseInterface) {

        begin.predictEngagement(projectId, objectId, userId, responseInterface);
    }


    /**
     * Until a fetch succeeds, this sends a null instruction body, an empty label map and version
     * 0.
     */
    public void processFetchedData(boolean shouldPost) {

        begin.processInstructions(instructionJson, labelsObject, versionInt, shouldPost);
    }


    public void submitUpdates() {

        begin.submitUpdates();


    }

    /**
     * Stores the id through the static context, which the constructor assigns before calling this.
     */
    void setAppId(String id) {
        SharedPrefUtils.setAppId(id, context);
    }

    void setSecretKey(String secretKey) {
        SharedPrefUtils.setSecretKey(secretKey, context);
    }


    /**
     * Produces the user lines first and then the object lines, each in the form "key - value"
     * followed by a newline.
     */
    public String logTest() {


        String log = "";
        log = logUser(log);
        log = logObject(log);

        return log;
    }

    /**
     * Reads Begin's user feature map directly. Numerical and text features print their value,
     * location features print "latitude - longitude", and any other Feature type prints an empty
     * value.
     */
    String logUser(String logStr) {
        for (Map.Entry<String, Feature> feature : begin.userFeatures.entrySet()) {


            String key = feature.getKey();
            Feature value = feature.getValue();

            String valueDetail = "";

            if (value instanceof NumericalFeature) {
                valueDetail = ((NumericalFeature) value).value + "";
            } else if (value instanceof TextFeature) {
                valueDetail = ((TextFeature) value).value;
            } else if (value instanceof LocationFeature) {
                valueDetail = ((LocationFeature) value).value.getLatitude() + " - " + ((LocationFeature) value).value.getLongitude();
            }


            BLog.i("User Features", "key: " + key + " --- value: " + valueDetail);

            logStr += key + " - " + valueDetail + "\n";
        }

        return logStr;


    }

    /**
     * Walks Begin's object list, then each object key in that model's map, then each feature. The
     * returned lines hold only key and value; the object name and key appear only in the debug log
     * tag.
     */
    String logObject(String logStr) {
        for (ObjectModel objectModel : begin.objectList) {


            for (Map.Entry<String, Map<String, Feature>> objectMap : objectModel.getObjectMap().entrySet()) {

                String objkey = objectMap.getKey();
                Map<String, Feature> object = objectMap.getValue();


                for (Map.Entry<String, Feature> feature : object.entrySet()) {

                    String key = feature.getKey();
                    Feature value = feature.getValue();

                    String valueDetail = "";

                    if (value instanceof NumericalFeature) {
                        valueDetail = ((NumericalFeature) value).value + "";
                    } else if (value instanceof TextFeature) {
                        valueDetail = ((TextFeature) value).value;
                    } else if (value instanceof LocationFeature) {
                        valueDetail = ((LocationFeature) value).value.getLatitude() + " - " + ((LocationFeature) value).value.getLongitude();
                    }

                    BLog.d("Object Features " + objectModel.getObjectName() + " - " + objkey, "key: " + key + " --- value: " + valueDetail);

                    logStr += key + " - " + valueDetail + "\n";


                }


            }


        }

        return logStr;

    }


    /**
     * Returns the static context of the last constructed worker, not a per-instance value.
     */
    public Context getContext() {
        return context;
    }

}
