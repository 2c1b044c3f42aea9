/*
 * Checks FingerprintAuthenticator against Robolectric's shadow fingerprint manager. Each test sets
 * the shadow's hardware and enrolment state, then builds the authenticator. The listener writes
 * each callback as a word into events, and those words are compared in call order. The main looper
 * is idled before events is read, so that queued callbacks have run.
 */
package com.galdaria.fingerpirnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import com.galdaria.fingerpirnt.base.BaseFingerprint;
import com.galdaria.fingerpirnt.impl.FingerprintAuthenticator;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthenticatorTest {

    /**
     * A fresh list for each test, since JUnit creates a new test instance for every test method.
     */
    private final List<String> events = new ArrayList<>();
    private ShadowFingerprintManager sensor;
    private Context context;

    private final BaseFingerprint.IdentifyListener listener = new BaseFingerprint.IdentifyListener() {
        @Override public void onSucceed() { events.add("succeed"); }
        @Override public void onNotMatch() { events.add("notMatch"); }
        @Override public void onFailed() { events.add("failed"); }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This shadow sets the sensor state and fires authentication results for the application's
        // FingerprintManager.
        sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    @Test
    public void identifiesAMatchingFinger() {
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint, so hasEnrolledFingerprints is expected to be true.
        sensor.setDefaultFingerprints(1);
        FingerprintAuthenticator authenticator = new FingerprintAuthenticator(context, listener);
        assertTrue(authenticator.isHardwareDetected());
        assertTrue(authenticator.hasEnrolledFingerprints());

        authenticator.startIdentify();
        // A failed attempt, then a success. The listener must report notMatch first and still be
        // listening when the success arrives.
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notMatch", "succeed"), events);
    }

    @Test
    public void noSensorIsReportedAndCancelStopsTheSensor() {
        // With no hardware, both checks are expected to be false.
        sensor.setIsHardwareDetected(false);
        FingerprintAuthenticator authenticator = new FingerprintAuthenticator(context, listener);
        assertFalse(authenticator.isHardwareDetected());
        assertFalse(authenticator.hasEnrolledFingerprints());

        // The hardware is switched on after the checks, so startIdentify has a sensor to start on
        // and cancelIdentify has something to stop.
        sensor.setIsHardwareDetected(true);
        authenticator.startIdentify();
        authenticator.cancelIdentify();
        // After the cancel, the shadow has no authentication running. Firing a success then throws
        // IllegalStateException, and no callback reaches events.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        assertTrue(events.isEmpty());
    }
}
