// Stand-in for ListViewAnimations' SingleAnimationAdapter (the served versions lack setAlphaDisable):
// an AnimationAdapter whose rows each get the one animator of getAnimator.
package com.nhaarman.listviewanimations.swinginadapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public abstract class SingleAnimationAdapter extends AnimationAdapter {
    public SingleAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[]{getAnimator(parent, view)};
    }

    protected abstract Animator getAnimator(ViewGroup parent, View view);
}
