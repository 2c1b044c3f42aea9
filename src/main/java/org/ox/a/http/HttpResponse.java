/*
 * Holds the outcome of one HTTP call: the raw and decoded body, the status code, any exception,
 * and the request and response header maps. Callers fill it through setters. getBody stays null
 * until setRawBody is called, and toString adds the exception only when one was set.
 */
package org.ox.a.http;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {


    // 响应报文转化成的字符串
    private String body;

    // 响应报文
    private byte[] rawBody;

    // 响应码
    private int responseCode;

    // 异常
    private Exception exception;

    // 请求头
    private Map<String, String> requestHeader = new HashMap<>();

    // 响应头
    private Map<String, String> responseHeader = new HashMap<>();

    /**
     * 返回解析为String类型的body字符串
     */
    public String getBody() {
        return body;
    }

    /**
     * 设置响应原始报文
     */
    public void setRawBody(byte[] body) {
        this.rawBody = body;
        // Decoding happens at set time, so getBody returns the cached UTF-8 text; a later call
        // replaces both fields together.
        this.body = decodeBody(body, "utf-8");
    }

    /**
     * 设置请求头
     */
    public void setRequestHeaders(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    /**
     * 返回响应码
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * 设置响应码
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * 设置异常
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * 设置响应头
     */
    public void setResponseHeaders(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }

    /**
     * 将byte[]解析为字符串，失败时返回空字符串
     */
    private String decodeBody(byte[] body, String charset) {
        String str = "";
        // If decoding throws, for example on a null array, the exception is swallowed and the
        // empty string is returned.
        try {
            str = new String(body, charset);
        }
        catch (Exception e) {
        }

        return str;
    }

    @Override
    public String toString() {
        return "response{" + 
            "strBody='" + body + '\'' +
            ", responseCode=" + responseCode +
            ", requestHeader=" + requestHeader +
            ", responseHeader=" + responseHeader +
            (exception == null  ? "" : ", responseException=" + exception) +
            '}';
    }

}
