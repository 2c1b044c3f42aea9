/*
 * Carries one EventBus event: flag1 names the event and the other fields hold its data. In the
 * code shown, WebFragment posts blob with a url entry, and the download service posts js_download
 * with a status in flage2.
 */
package com.telvolio.webapp.modes;

import java.util.List;
import java.util.Map;

/**
 * EventBus 消息：flag1 为消息类型，flage2、object、mapData、args 为参数
 */
public class EventBusMessage {

    public String flag1;
    public int flage2;
    private Object object;
    private Map<String, Object> mapData;
    private List<String> args;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    @SuppressWarnings("unchecked")
    public void setMapData(Map<String, ?> mapData) {
        // Accepts a map of any value type through an unchecked cast. The map object itself is
        // stored, so an unmodifiable map such as Collections.singletonMap stays unmodifiable.
        this.mapData = (Map<String, Object>) mapData;
    }

    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }
}
