/*
 * Keeps one process-wide handle to a step-counting service that is reached only through
 * reflection, so the step library is needed only at run time. openStep starts and binds the
 * service, and the connection callback turns the binder into an interface proxy via the nested
 * Stub's asInterface. isOpenStport and getCurrentTimeSportStep read that proxy, which means
 * openStep must have completed its asynchronous bind first. stopStep broadcasts a stop flag and,
 * when bound, unbinds a second later on a worker thread and clears the proxy.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.telvolio.webapp.utils.LogUtil;

import java.lang.reflect.Method;

public class SportStepCommponent {
    /**
     * Holds the proxy from Stub.asInterface. It is null until the service connects and again after
     * stopStep unbinds, and every public method branches on it.
     */
    private Object sportStepInterface;
    /**
     * The field is volatile so that the double-checked locking in getStepInstance never hands out
     * a partly constructed instance.
     */
    private static volatile SportStepCommponent singleSportStep;
    private ServiceConnection conn;

    private SportStepCommponent() {

    }

    public static SportStepCommponent getStepInstance() {
        // The check runs once outside the lock to skip synchronization on later calls, and again
        // inside it so that two racing first callers create only one instance.
        if (singleSportStep == null) {
            synchronized (SportStepCommponent.class) {
                if (singleSportStep == null) {
                    singleSportStep = new SportStepCommponent();
                }
            }
        }
        return singleSportStep;
    }

    private Context context;

    public void openStep(Activity context) {
        this.context = context;
        try {
            if (sportStepInterface == null) {
                // If the step library is absent, ClassNotFoundException is caught below and
                // nothing is started or bound.
                Class<?> c = Class.forName("com.today.step.lib.TodayStepService");

                Intent intent = new Intent(context, c);

                context.startService(intent);

                conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            initSportStepInterface(service);
                        } catch (Exception e) {
                            Toast.makeText(context, "--------", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                // BIND_AUTO_CREATE creates the service if needed. The proxy is set later in
                // onServiceConnected, so isOpenStport returns false until that callback runs.
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void stopStep(final Activity context) {
        Intent intent = new Intent();
        // Both branches send the same broadcast with flag "2", but only a connected instance with
        // a live connection is unbound.
        if (sportStepInterface != null) {

            if (conn != null) {
                intent.putExtra("flag", "2");
                intent.setAction("com.telvolio.webapp.activity.MainActivity");
                context.sendBroadcast(intent);

                // Unbinding waits one second on a new thread after the broadcast. The proxy is
                // cleared only after unbindService, so isOpenStport stays true during that second,
                // and an interrupt skips both steps.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            context.unbindService(conn);
                            sportStepInterface = null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } else {
            intent.putExtra("flag", "2");
            intent.setAction("com.telvolio.webapp.activity.MainActivity");
            context.sendBroadcast(intent);
        }

    }


    public boolean isOpenStport() {
        return sportStepInterface != null;
    }

    private void initSportStepInterface(IBinder b) throws Exception {
        Class<?> absClass = Class.forName("com.today.step.lib.ISportStepInterface");
        Class<?>[] cs = absClass.getDeclaredClasses();
        Class stubClass = null;
        // The loop scans every nested class and keeps the last one whose name matches the Stub. If
        // none matches, the proxy stays null and the service counts as not open.
        for (Class class1 : cs) {
            LogUtil.log(class1.getName());
            if (class1.getName().equals("com.today.step.lib.ISportStepInterface$Stub")) {
                stubClass = class1;
            }
        }
        if (stubClass != null) {
            Method method = stubClass.getMethod("asInterface", IBinder.class);
            // asInterface is static, so it is invoked with a null receiver.
            sportStepInterface = method.invoke(null, b);
        }
    }

    public int getCurrentTimeSportStep() throws Exception {
        if (sportStepInterface != null) {
            // The method is looked up on the interface class and invoked on the proxy, and the
            // result is unboxed to int. Reflection errors propagate to the caller.
            Method method = Class.forName("com.today.step.lib.ISportStepInterface").getMethod("getCurrentTimeSportStep");
            return (int) method.invoke(sportStepInterface);
        }
        // -1 signals that no service is connected, as distinct from a real count of zero.
        return -1;
    }
}
