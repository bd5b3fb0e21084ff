/*
 * Stand-in for the AB-test SDK, whose names come obfuscated as the shipped SDK's do; its server can't be had here.
 * do__4 reads the groups' parameters for the app key from the JSON file that the system property abtest.file names,
 * e.g. {"YOUR_ABTEST_APP_KEY": {"state": "once"}}, and calls onSuccess when it has them, onFailed when not.
 */
package com.jalnoren.abtest;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class a_2 {

    public interface a_3 {
        void onSuccess();

        void onFailed();
    }

    private static final a_2 INSTANCE = new a_2();

    private boolean debug;

    private JSONObject params = new JSONObject();

    public static a_2 do__2() {
        return INSTANCE;
    }

    public void do__5(boolean debug) {
        this.debug = debug;
    }

    public void do__4(Context context, String appKey, a_3 callback) {
        try {
            byte[] file = Files.readAllBytes(Paths.get(System.getProperty("abtest.file", "")));
            params = new JSONObject(new String(file, StandardCharsets.UTF_8)).getJSONObject(appKey);
        } catch (Exception e) {
            params = new JSONObject();
            if (debug) {
                Log.d("ABTest", "no parameters: " + e);
            }
            callback.onFailed();
            return;
        }
        callback.onSuccess();
    }

    public String do__6(String key, String defValue) {
        return params.optString(key, defValue);
    }
}
