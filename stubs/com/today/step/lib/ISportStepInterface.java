/*
 * Stand-in for the TodayStepCounter library's com.today.step.lib.ISportStepInterface (an AIDL interface, not
 * served): today's step count, reached through the service's binder.
 */
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;

public interface ISportStepInterface {

    int getCurrentTimeSportStep();

    abstract class Stub extends Binder implements ISportStepInterface {

        public static ISportStepInterface asInterface(IBinder binder) {
            return binder instanceof ISportStepInterface ? (ISportStepInterface) binder : null;
        }
    }
}
