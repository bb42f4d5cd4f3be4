package net.bridario.core.v1.commons.customcontrols;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the full-screen gallery: the image is fitted and centred, a pinch zooms it up to
 * MAX_SCALE times around the fingers, and a zoomed image can be dragged within its edges. While
 * zoomed, the parent (the gallery's ViewPager) does not take the drag.
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	/** Zoom over the fitted size, 1 to MAX_SCALE. */
	private float mScale = 1f;
	private int mActivePointerId;
	private float mLastX;
	private float mLastY;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
				float factor = newScale / mScale;
				mScale = newScale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			fitImage();
		}
		return changed;
	}

	/**
	 * Fits the whole image in the view, centred, and drops any zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = event.getPointerId(0);
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int index = event.findPointerIndex(mActivePointerId);
				if (index >= 0) {
					float x = event.getX(index);
					float y = event.getY(index);
					if (!mScaleDetector.isInProgress() && mScale > 1f) {
						mMatrix.postTranslate(x - mLastX, y - mLastY);
						keepInside();
					}
					mLastX = x;
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When the tracked finger lifts, the drag goes on with the other one.
				int upIndex = event.getActionIndex();
				if (event.getPointerId(upIndex) == mActivePointerId) {
					int newIndex = upIndex == 0 ? 1 : 0;
					mActivePointerId = event.getPointerId(newIndex);
					mLastX = event.getX(newIndex);
					mLastY = event.getY(newIndex);
				}
				break;
			default:
				break;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		return true;
	}

	/**
	 * Keeps the image over the view: an image narrower (or lower) than the view is centred on
	 * that axis, a larger one cannot be dragged past its edges.
	 */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		mMatrix.getValues(mValues);
		float imageWidth = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
		float imageHeight = drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
		mValues[Matrix.MTRANS_X] = clampTranslation(mValues[Matrix.MTRANS_X], imageWidth, getWidth());
		mValues[Matrix.MTRANS_Y] = clampTranslation(mValues[Matrix.MTRANS_Y], imageHeight, getHeight());
		mMatrix.setValues(mValues);
		setImageMatrix(mMatrix);
	}

	private static float clampTranslation(float translation, float imageSize, float viewSize) {
		if (imageSize <= viewSize) {
			return (viewSize - imageSize) / 2f;
		}
		return Math.max(viewSize - imageSize, Math.min(translation, 0));
	}
}
