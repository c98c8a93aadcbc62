package ai.begin.android.api.responses;

import com.google.gson.JsonElement;

/**
 * The server's reply envelope. Filled by Gson; field names match the JSON keys.
 */
public class ResponseModel {
    /**
     * A reply that lacks these keys reads as a failure with an empty message.
     */
    boolean success = false;
    String message = "";
    /**
     * Stays null when the key is missing from the reply.
     */
    JsonElement result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getResult() {
        return result;
    }
}
