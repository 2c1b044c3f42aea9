package com.obnolio.loginmobileauth;

public class b_2 {

    /** The result of {@link LoginManager#init}: 0 when the SDK is ready. */
    public interface a_2 {
        void a(int code);
    }
}
