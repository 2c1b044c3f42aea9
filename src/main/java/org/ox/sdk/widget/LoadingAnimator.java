package org.ox.sdk.widget;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * The spinning dot on the login button; does nothing when the layout has no image for it
 */
public class LoadingAnimator {

    private final ImageView view;
    private final int drawableId;
    private final int animId;

    public LoadingAnimator(ImageView view, int drawableId, int animId) {
        this.view = view;
        this.drawableId = drawableId;
        this.animId = animId;
    }

    public void start() {
        if (view != null) {
            view.setImageResource(drawableId);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
        }
    }

    public void stop() {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
