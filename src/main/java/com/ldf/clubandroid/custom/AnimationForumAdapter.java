/*
 * Wraps a list adapter so that rows containing forum_view grow that child from half size to full
 * size on both axes. Each row starts 55 ms after the previous one and runs for 750 ms, with the
 * first waiting 100 ms.
 */
package com.ldf.clubandroid.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netmums.chat.R;
import com.nhaarman.listviewanimations.swinginadapters.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationForumAdapter extends SingleAnimationAdapter {


    public AnimationForumAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        setAlphaDisable(true);
        setInitialDelayMillis(100);

    }

    @Override
    public Animator getAnimator(ViewGroup parent, View view) {
        // Both scale animators run together, e.g. 0.5 to 1 over 750 ms; rows without forum_view
        // get a scaleX 1 to 1 animator that changes nothing.
        if (view.findViewById(R.id.forum_view) != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(view.findViewById(R.id.forum_view), "scaleX", 0.5f, 1), ObjectAnimator.ofFloat(view.findViewById(R.id.forum_view), "scaleY", 0.5f, 1));
            return animatorSet;

        } else {
            return ObjectAnimator.ofFloat(view, "scaleX", 1, 1);
        }


    }


    @Override
    protected long getAnimationDelayMillis() {
        return 55;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 750;
    }


}
