package org.ox.model;

/**
 * A request to the SDK: its action, its params (JSON text) and an extra handed back unchanged
 */
public class SdkRequest {

    private String action;
    private String params;
    private String extra;

    public void setAction(String action) {
        this.action = action;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
