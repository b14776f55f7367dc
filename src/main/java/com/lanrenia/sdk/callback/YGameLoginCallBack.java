/*
 * Login result callback with one required success notification and no error method.
 */
package com.lanrenia.sdk.callback;

public abstract class YGameLoginCallBack {
    public abstract void onSuccess();

}
