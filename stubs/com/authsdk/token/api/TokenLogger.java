/*
 * Stand-in for the China Unicom one-key-login SDK (a vendor download no registry
 * serves): the SDK's log sink.
 */
package com.authsdk.token.api;

public interface TokenLogger {
    void debug(String tag, String message);

    void error(String tag, String message, Throwable e);
}
