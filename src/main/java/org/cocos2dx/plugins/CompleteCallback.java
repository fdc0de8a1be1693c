package org.cocos2dx.plugins;

import org.json.JSONObject;

/**
 * A result handed back to the caller: run() reads data (a plain string) or json (the parsed
 * reply, null when the reply was not JSON).
 */
public abstract class CompleteCallback implements Runnable {
    protected JSONObject json = null;
    protected String data = null;

    public void setDataJson(String value) {
        try {
            json = new JSONObject(value);
        } catch (Exception e) {
            json = null;
        }
    }

    public void setDataString(String value) {
        data = value;
    }

    public void invoke(String value) {
        setDataString(value);
        run();
    }

    public void invokeJson(String value) {
        setDataJson(value);
        run();
    }
}
