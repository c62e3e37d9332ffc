/*
 * Shows and hides a ViewGroup with a slide animation chosen by the edge it sits at, and tracks its
 * state. show and hide return early when the bar is already in the target state. Otherwise they
 * start the animation and set the final state and visibility at once. showNow shows the bar with
 * no animation.
 */
package com.garvalix.ipersian.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garvalix.ipersian.R;

public class qAnimateBar {

	public static final int STATE_HIDDEN = 0;
	public static final int STATE_SHOWN = 2;
	/**
	 * SHOWING and HIDING last only inside show and hide, so these methods always leave the state
	 * HIDDEN or SHOWN and toggle then acts.
	 */
	private static final int STATE_SHOWING = 1;
	private static final int STATE_HIDING = 3;

	public static final int WHERE_RIGHT = 0;
	public static final int WHERE_BOTTOM = 1;
	public static final int WHERE_TOP = 2;

	private ViewGroup mViewGroup;
	public int mState = STATE_HIDDEN;
	private int mWhere;
	private Context mContext;

	private Animation mShowAnimation, mHideAnimation;

	public qAnimateBar(ViewGroup viewgroup, int where) {

		mViewGroup = viewgroup;
		mContext = viewgroup.getContext();
		mWhere = where;
		mState = STATE_HIDDEN;

	}

	public boolean isShownOrShowing() {

		return mState == STATE_SHOWING || mState == STATE_SHOWN;

	}

	public void toggle() {
		if (mState == STATE_SHOWN) {
			hide();
		} else if (mState == STATE_HIDDEN) {
			show();
		}
	}

	public void showNow() {

		mState = STATE_SHOWN;
		mViewGroup.setVisibility(View.VISIBLE);

	}

	public void show() {

		if (mState == STATE_SHOWN) {
			return;
		}

		mState = STATE_SHOWING;

		switch (mWhere) {

		case WHERE_BOTTOM:
			mShowAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_up_show);
			break;

		case WHERE_TOP:
			mShowAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_down_show);
			break;

		// WHERE_RIGHT and any other value slide in from the right edge.
		default:
			mShowAnimation = AnimationUtils.makeInAnimation(mContext, false);
		}

		mViewGroup.startAnimation(mShowAnimation);

		mState = STATE_SHOWN;
		mViewGroup.setVisibility(View.VISIBLE);

	}

	public void hide() {

		if (mState == STATE_HIDDEN) {
			return;
		}

		mState = STATE_HIDING;

		switch (mWhere) {

		case WHERE_BOTTOM:

			mHideAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_down_hide);

			break;

		case WHERE_TOP:

			mHideAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_up_hide);
			break;

		// Slides out toward the right, matching the default show animation.
		default:
			mHideAnimation = AnimationUtils.makeOutAnimation(mContext, true);

		}

		mViewGroup.startAnimation(mHideAnimation);

		mState = STATE_HIDDEN;
		// Visibility changes right after the animation starts, without waiting for it to end.
		mViewGroup.setVisibility(View.GONE);

	}

}
