package ai.begin.android.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The labels of one object type: object id to its list of labels.
 */
class LabelModel {
    String objectName;
    /**
     * getObjectMap gives this map itself, so labels are added through it.
     */
    Map<String, ArrayList<String>> objectMap = new HashMap<>();

    public LabelModel(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectName() {
        return objectName;
    }

    public Map<String, ArrayList<String>> getObjectMap() {
        return objectMap;
    }
}
