package org.ox.model;

/**
 * What the SDK hands the app's DataListener: the action, its result (JSON text) and the request it answers
 */
public class DataModel {

    private String action;
    private String result;
    private SdkRequest request;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public SdkRequest getRequest() {
        return request;
    }

    public void setRequest(SdkRequest request) {
        this.request = request;
    }
}
