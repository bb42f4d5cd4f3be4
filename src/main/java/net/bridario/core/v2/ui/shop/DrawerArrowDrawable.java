package net.bridario.core.v2.ui.shop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawer indicator that turns from three bars (parameter 0, drawer closed) into a back arrow
 * (parameter 1, drawer open), spinning half a turn on the way. Flipped, it spins the other way,
 * so closing the drawer carries the spin on instead of winding it back.
 */
public class DrawerArrowDrawable extends Drawable {

	private static final float SIZE_DP = 24f;
	private static final float BAR_LENGTH_DP = 18f;
	private static final float BAR_THICKNESS_DP = 2f;
	private static final float BAR_GAP_DP = 3f;
	private static final float ARROW_HEAD_LENGTH_DP = 8f;
	private static final float ARROW_SHAFT_LENGTH_DP = 16f;
	private static final double ARROW_HEAD_ANGLE = Math.toRadians(45);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mSize;
	private final float mBarLength;
	private final float mBarOffset;
	private final float mArrowHeadLength;
	private final float mArrowShaftLength;

	private float mParameter;
	private boolean mFlip;

	public DrawerArrowDrawable(Resources resources) {
		float density = resources.getDisplayMetrics().density;
		mSize = Math.round(SIZE_DP * density);
		mBarLength = BAR_LENGTH_DP * density;
		// Distance from the middle bar to the top and bottom ones.
		mBarOffset = (BAR_GAP_DP + BAR_THICKNESS_DP) * density;
		mArrowHeadLength = ARROW_HEAD_LENGTH_DP * density;
		mArrowShaftLength = ARROW_SHAFT_LENGTH_DP * density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(BAR_THICKNESS_DP * density);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
	}

	/**
	 * 0 draws the three bars, 1 the arrow, and values between morph one into the other.
	 */
	public void setParameter(float parameter) {
		mParameter = parameter;
		invalidateSelf();
	}

	/**
	 * Reverses the direction of the spin.
	 */
	public void setFlip(boolean flip) {
		mFlip = flip;
		invalidateSelf();
	}

	public void setStrokeColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		float p = mParameter;
		float shaft = lerp(mBarLength, mArrowShaftLength, p);
		float headBar = lerp(mBarLength, mArrowHeadLength, p);
		double angle = p * ARROW_HEAD_ANGLE;
		float headWidth = (float) (headBar * Math.cos(angle));
		float headHeight = (float) (headBar * Math.sin(angle));
		// The outer bars start at the left ends of the bars and end at the arrow's tip.
		float startX = lerp(-mBarLength / 2, -shaft / 2, p);
		float startY = lerp(mBarOffset, 0, p);

		mPath.rewind();
		mPath.moveTo(-shaft / 2, 0);
		mPath.rLineTo(shaft, 0);
		mPath.moveTo(startX, -startY);
		mPath.rLineTo(headWidth, -headHeight);
		mPath.moveTo(startX, startY);
		mPath.rLineTo(headWidth, headHeight);

		canvas.save();
		canvas.translate(getBounds().exactCenterX(), getBounds().exactCenterY());
		// Half a turn spread over the morph; the arrow ends pointing left either way.
		canvas.rotate((mFlip ? 180 : -180) * (1 - p));
		canvas.drawPath(mPath, mPaint);
		canvas.restore();
	}

	private static float lerp(float from, float to, float t) {
		return from + (to - from) * t;
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
