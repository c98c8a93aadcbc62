/*
 * Holds an access token string that starts empty and has only a getter.
 */
package ai.begin.android.api.responses;

public class TokenModel {
    String access_token = "";

    public String getAccess_token() {
        return access_token;
    }


}
