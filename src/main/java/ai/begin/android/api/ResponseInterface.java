/*
 * Callback through which BeginAPI delivers a JSON result or an error message.
 */
package ai.begin.android.api;

import com.google.gson.JsonElement;

public interface ResponseInterface {
    void success(JsonElement results);

    void error(Object message);
}
