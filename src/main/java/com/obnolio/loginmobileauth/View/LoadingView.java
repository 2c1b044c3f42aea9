package com.obnolio.loginmobileauth.View;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obnolio.loginmobileauth.util.ResourceUtil;

/** The spinning dot in the login button: its background turns with the anim umcsdk_anim_loading. */
public class LoadingView extends View {

    public LoadingView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimId(getContext(), "umcsdk_anim_loading")));
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }
}
