package ai.begin.android.core;

import java.util.ArrayList;

/**
 * One object's interactions: the action ids it saw, or, for a sequence key, the value it maps to.
 */
class InteractionModel {
    String id;
    /**
     * getActions gives this list itself, so actions are added through it.
     */
    ArrayList<String> actions = new ArrayList<>();
    /**
     * Stays "" unless setValue is called.
     */
    String value = "";

    public InteractionModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
