package net.bridario.core.v2.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis. Halfway, edge-on, the card's background changes
 * from the front drawable, which it shows already, to the back one and the two ImageViews swap
 * visibility, so the card ends showing the back. reverse() turns it the other way round.
 */
public class FlipAnimation extends Animation {

	private static final long DURATION = 500;

	private final View mCard;
	private final View mFromView;
	private final View mToView;
	private final Drawable mBackFace;
	private final Camera mCamera = new Camera();
	private float mCenterX;
	private float mCenterY;
	private boolean mForward = true;
	private boolean mSwapped = false;

	public FlipAnimation(View card, View fromView, View toView, Drawable frontFace, Drawable backFace) {
		mCard = card;
		mFromView = fromView;
		mToView = toView;
		mBackFace = backFace;
		setDuration(DURATION);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Turns the card the other way; it still ends showing the back drawable.
	 */
	public void reverse() {
		mForward = false;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// Past edge-on the back face shows; turning it back by half a turn keeps it unmirrored.
			degrees -= 180f;
			if (!mSwapped) {
				mSwapped = true;
				mFromView.setVisibility(View.GONE);
				mToView.setVisibility(View.VISIBLE);
				mCard.setBackgroundDrawable(mBackFace);
			}
		}
		if (!mForward) {
			degrees = -degrees;
		}

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
