/*
 * Stand-in for the China Unicom one-key-login SDK (obfuscated package com.b.a.a, a vendor download no registry
 * serves): the SDK's log sink.
 */
package com.b.a.a;

public interface b_2 {
    void a(String tag, String message);

    void a(String tag, String message, Throwable e);
}
