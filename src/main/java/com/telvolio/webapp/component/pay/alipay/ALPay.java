package com.telvolio.webapp.component.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ALPay {
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Starts a payment with the payment SDK's PayTask, which is loaded through reflection, on a
     * new thread. payV2 is called synchronously with the order string and the flag true, and its
     * Map result is wrapped in PayResult. The result status is then sent as a local broadcast with
     * action "com.telvolio.webapp.activity.MainActivity.PAY" under the extra "code". When a
     * reflection step fails, the trace is printed and no broadcast is sent.
     */
    public void pay2(final Context context, final String orderInfo) {

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {

                    Class<?> payTaskClass = Class.forName("com.alipay.sdk.app.PayTask");

                    // context must be an Activity. Any other Context throws ClassCastException,
                    // which is not among the caught types and escapes on the pay thread.
                    Object payTask = payTaskClass.getDeclaredConstructor(Activity.class).newInstance((Activity) context);

                    Method payV2Method = payTaskClass.getMethod("payV2", String.class, boolean.class);

                    // The reflective call blocks until payV2 returns, which is why the whole
                    // sequence runs off the caller's thread.
                    Map m = (Map) payV2Method.invoke(payTask, orderInfo, true);

                    PayResult payResult = new PayResult(m);

                    /**
                     * 解析 ResultStatus
                     */
                    String resultInfo = payResult.getResultStatus();

                    Intent intent = new Intent();
                    intent.setAction("com.telvolio.webapp.activity.MainActivity.PAY");
                    intent.putExtra("code", resultInfo);

                     /*
                    * 在你的activity里面注册监听
                    *
                    */
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
