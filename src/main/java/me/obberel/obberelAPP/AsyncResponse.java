/*
 * Callback through which GetParamsData hands its parsed JSON reply to a screen.
 */
package me.obberel.obberelAPP;

import org.json.JSONObject;

public interface AsyncResponse {
    void processFinish(JSONObject output);
}
