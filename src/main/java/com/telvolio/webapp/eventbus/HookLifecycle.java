/*
 * WebFragment forwards its create, resume, stop and destroy calls, permission results and
 * unrelated activity results to one implementation of this interface.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.modes.EventBusMessage;

/**
 * 页面钩子：宿主把生命周期、权限结果和页面结果交给它，返回 true 表示已处理
 */
public interface HookLifecycle {

    void onCreateActivity(Activity activity);

    void onCreateFragment(Fragment fragment);

    void resume();

    void onStop();

    void onDestory();

    void onEventMainThread(EventBusMessage message);

    boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
