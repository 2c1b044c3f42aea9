package org.ox.a.http;

public interface ResponseCallback {

    // HTTP 200
    void onSuccess(HttpResponse response);

    // any other answer, or none
    void onError(String code, String message);
}
