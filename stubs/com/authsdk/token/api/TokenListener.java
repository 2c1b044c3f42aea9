/*
 * Stand-in for the China Unicom one-key-login SDK (a vendor download no registry
 * serves): the token result callback.
 */
package com.authsdk.token.api;

public interface TokenListener {
    /** The result as JSON: resultCode ("0" = ok), resultMsg, resultData.access_token. */
    void onResult(String result);
}
