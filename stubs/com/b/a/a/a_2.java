/*
 * Stand-in for the China Unicom one-key-login SDK (obfuscated package com.b.a.a, a vendor download no registry
 * serves): the token result callback.
 */
package com.b.a.a;

public interface a_2 {
    /** The result as JSON: resultCode ("0" = ok), resultMsg, resultData.access_token. */
    void a(String result);
}
