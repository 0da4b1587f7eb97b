/*
 * Holds the bar of item views beside the slider button and uses its own visibility as the open or
 * closed state: GONE means closed, anything else open. switchState flips that state with fade
 * animations and sets the button's icon. onLayout places each child by hand from the side, top and
 * button width that refreshMenuItem stores. The side is kept in the static isLeft, so every
 * instance shares it, and PPSGameLineMenu reads it to pick its hide tab.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;

/**
 * Expandable menu bar shown beside the slider icon
 *
 */
public class PPSGameLineMenuItem extends RelativeLayout {
	public final static String TAG = PPSGameLineMenuItem.class.getSimpleName();
	/**
	 * Whether the menu is docked to the left edge
	 */
	public static boolean isLeft = false;

	/**
	 * Left offset of the first menu element
	 */
	public static int mLeftHolderWidth = 70;

	/**
	 * Spacing between menu elements
	 */
	private int space = 15;
	
	/**
	 * Top offset of the menu bar
	 */
	private int top;
	
	/**
	 * Width of the menu icon
	 */
	private int menuwithd;
	
	/**
	 * Bar holding the menu's sub-views
	 */
	private LinearLayout targetChildBar;

	public PPSGameLineMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PPSGameLineMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}

	public PPSGameLineMenuItem(Context context) {
		super(context);
	}

	public boolean isExpanded() {
		return getVisibility() != View.GONE;
	}

	/**
	 * Adds the bar without removing earlier children; PPSGameLineMenu.addItemView calls
	 * removeAllViews before this.
	 */
	public void setTargetChildBar(LinearLayout value) {
		targetChildBar = value;
		addView(targetChildBar);
	}

	/**
	 * Opening sets the expanded icon, opens the bar and calls PostDataUtil.post. Closing picks the
	 * new-marker icon when PPSGameappManager.isShowGiftIcon is set, and the plain icon otherwise.
	 */
	public void switchState(boolean isAnimation, ImageView sliderIcon) {
		if (getVisibility() == View.GONE) {
			sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_expanded"));
			openMenu(isAnimation);
			PostDataUtil.post(getContext(), "position", PostDataUtil.no_icon_click);
		} else {
			if(PPSGameappManager.isShowGiftIcon){
				sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_new"));				
			}else{
				sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon"));				
			}
			closeMenu(isAnimation);
		}
	}

	/**
	 * Open menu manipulation
	 */
	public void openMenu(boolean isAnimation) {
		// The bar is made visible before animating, so isExpanded is already true while the
		// fade-in runs.
		setVisibility(View.VISIBLE);

		clearAnimation();

		if (isAnimation) {
			// Fade in while scaling up slightly
			AlphaAnimation myAnimation_alph = new AlphaAnimation(0.0f, 1.0f);
			ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet set = new AnimationSet(true);
			// Add two animation methods together
			set.addAnimation(myAnimation_Scale);
			set.addAnimation(myAnimation_alph);
			// Scale from 95% and alpha from 0 to 1, both over 400 ms with an overshoot
			// interpolator.
			myAnimation_alph.setDuration(400);
			myAnimation_Scale.setDuration(400);
			set.setInterpolator(new OvershootInterpolator(2.0f));
			this.setAnimation(set);
			set.startNow();

			// Clear the animation once it ends
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					clearAnimation();
				}

			});

			this.setAnimation(set);
			set.startNow();

		}
	}

	/**
	 * Close the menu operation
	 */
	public void closeMenu(boolean isAnimation) {

		// Any running animation is cleared first so it does not overlap the close.
		clearAnimation();

		if (isAnimation) {
			// Fade out, then hide when done

			AlphaAnimation myAnimation_alph = new AlphaAnimation(1.0f, 0.0f);

			// The scale goes from 1 to 1, so only the 100 ms fade shows. Visibility becomes GONE
			// in the end listener, so isExpanded stays true until the fade ends, unless hideMenu
			// has replaced that listener.
			ScaleAnimation myAnimation_Scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			AnimationSet set = new AnimationSet(true);
			// Add two animation methods together
			set.addAnimation(myAnimation_Scale);
			set.addAnimation(myAnimation_alph);
			myAnimation_alph.setDuration(100);
			myAnimation_Scale.setDuration(100);
			set.setInterpolator(new AnticipateInterpolator(2.0f));
			set.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}

			});
			this.setAnimation(set);
			set.startNow();
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children are placed by hand after the normal layout pass. Open and left-docked, child i
		// starts at mLeftHolderWidth + i*(width+space) + menuwithd; width 300, menuwithd 150 and i
		// 1 give 70+315+150 = 535. Open and right-docked, the position is mirrored from the right
		// edge minus menuwithd. The bottom is trimmed by 5 dp.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (isExpanded()) {
				int Left = view.getLeft();
				if (!isLeft) { // Docked right: place from the right edge
					Left = getWidth() - Left - view.getWidth()- menuwithd;
				} else {
					Left = (mLeftHolderWidth + view.getWidth() * (i) + i * space)+ menuwithd;
				}
				view.layout(Left, top, Left + view.getWidth(), top + view.getHeight()-DensityUtil.dip2px(getContext(),5));
			} else {
				// Closed: each child sits at the left edge, or flush right when right-docked, and
				// is raised by 5 dp.
				int Left = 0;
				if (!isLeft) {
					Left = (getWidth() - view.getWidth());
				}
				view.layout(Left, top - DensityUtil.dip2px(getContext(),5), Left + view.getWidth(), top + view.getHeight() - DensityUtil.dip2px(getContext(),5));
			}
		}
	}

	/**
	 * Updates the menu's side and position and lays it out again
	 * @param misLeft
	 * @param top
	 * @param menuwithd
	 */
	public void refreshMenuItem(boolean misLeft, int top,int menuwithd) {
		// Stores the side, and stores top 5 dp lower than the button's top margin. Collapsed
		// layout subtracts those 5 dp again. It also swaps the background and requests a layout so
		// onLayout applies the new values.
		isLeft = misLeft;
		this.top = top+DensityUtil.dip2px(getContext(),5);
		this.menuwithd = menuwithd;
		if (isLeft) {
			this.targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_l"));
		} else {
			this.targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_r"));
		}
		requestLayout();
	}
}
