/*
 * Groups the data kept for one object type: a list of interactions and a map from object key to
 * that object's features, keyed by feature name. The constructor starts both collections empty,
 * and the getters hand out the live collections. BeginWorker.logObject walks objectMap in exactly
 * this two-level way.
 */
package ai.begin.android.core;

import ai.begin.android.feature.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ObjectModel {
    String objectName="";
    ArrayList<InteractionModel> interactionList;
    /**
     * Outer key is the object key and inner key is the feature name; setObjectMap replaces the
     * whole structure.
     */
    Map<String, Map<String,Feature>> objectMap;

    public  ObjectModel(String objectName){
        this.objectName=objectName;
        interactionList=new ArrayList<>();
        objectMap=new HashMap<>();


    }


    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public Map<String, Map<String,Feature>> getObjectMap() {
        return objectMap;
    }

    public void setObjectMap(Map<String, Map<String,Feature>> objectMap) {
        this.objectMap = objectMap;
    }

    public ArrayList<InteractionModel> getInteractionList() {
        return interactionList;
    }

    public void setInteractionList(ArrayList<InteractionModel> interactionList) {
        this.interactionList = interactionList;
    }


}
