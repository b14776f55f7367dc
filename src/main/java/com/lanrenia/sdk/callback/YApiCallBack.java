/*
 * Receives API results. Subclasses must handle JSON-object success and errors, and may override
 * the string, boolean or array overloads, which do nothing by default.
 */
package com.lanrenia.sdk.callback;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class YApiCallBack {
    public abstract void onSuccess(JSONObject jsonObject);

    public void onSuccess(boolean isSuccess) {
    }

    public void onSuccess(String data) {
    }

    public void onSuccess(JSONArray jsonArray) {
    }

    public abstract void onErro(String errMsg);


}
