/*
 * Stand-in for the Android support library's android.support.v4.os.CancellationSignal (Google's Maven only):
 * holds a framework android.os.CancellationSignal.
 */
package android.support.v4.os;

public final class CancellationSignal {

    private android.os.CancellationSignal signal;

    public void cancel() {
        ((android.os.CancellationSignal) getCancellationSignalObject()).cancel();
    }

    public synchronized Object getCancellationSignalObject() {
        if (signal == null) {
            signal = new android.os.CancellationSignal();
        }
        return signal;
    }
}
