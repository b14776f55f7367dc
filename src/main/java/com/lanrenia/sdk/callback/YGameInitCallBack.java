/*
 * Init result callback; success must be handled, and errors are ignored unless overridden.
 */
package com.lanrenia.sdk.callback;

public abstract class YGameInitCallBack {
    public abstract void onSuccess();
    public void error(String err) {

    }

}
