/*
 * Draws an endless spinner, one frame per onDraw. Each frame measures the time since the previous
 * one, advances the head angle by the spin speed and moves a grow-then-shrink cycle on. It then
 * draws the full rim and the bar's arc, and invalidates to ask for the next frame. The constructor
 * reads sizes, speeds and colours from attributes, onMeasure asks for room for the circle plus the
 * bar, and onSizeChanged fixes the bounds that both arcs share. mLastTimeAnimated, mAngle,
 * mCycleTime and mGrowing carry the animation from one frame to the next.
 */
package net.bridario.core.v2.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.bridario.tienda5334id2420.R;

/**
 * Indeterminate circular spinner: an arc that spins round a rim, growing and shrinking as it
 * goes. Its look comes from the matProg_* attributes; the bar colour can be changed in code.
 */
public class ProgressWheel extends View {

	/**
	 * The bar's arc stays between these sweeps, in degrees: it grows from the minimum to the
	 * maximum, then shrinks back.
	 */
	private static final float BAR_MIN_SWEEP = 16f;
	private static final float BAR_MAX_SWEEP = 270f;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	private final int mCircleRadius;
	private final int mBarWidth;
	private final boolean mFillRadius;
	/** Degrees per second. */
	private final float mSpinSpeed;
	/** Milliseconds the bar takes to grow, and again to shrink. */
	private final int mBarSpinCycleTime;

	private long mLastTimeAnimated = SystemClock.uptimeMillis();
	private float mAngle = 0;
	private float mCycleTime = 0;
	private boolean mGrowing = true;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mCircleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_circleRadius, dp(28));
		mFillRadius = a.getBoolean(R.styleable.ProgressWheel_matProg_fillRadius, false);
		mBarWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_barWidth, dp(4));
		int rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_rimWidth, dp(4));
		// The attribute gives turns per second.
		mSpinSpeed = a.getFloat(R.styleable.ProgressWheel_matProg_spinSpeed, 0.64f) * 360f;
		mBarSpinCycleTime = a.getInt(R.styleable.ProgressWheel_matProg_barSpinCycleTime, 460);
		int barColor = a.getColor(R.styleable.ProgressWheel_matProg_barColor, 0xAA000000);
		int rimColor = a.getColor(R.styleable.ProgressWheel_matProg_rimColor, Color.TRANSPARENT);
		a.recycle();

		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mBarPaint.setColor(barColor);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(rimWidth);
		mRimPaint.setColor(rimColor);
	}

	public void setBarColor(int barColor) {
		mBarPaint.setColor(barColor);
		invalidate();
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Diameter plus the bar width on each side; the defaults of 28dp and 4dp give 64dp before
		// padding, which resolveSize keeps unless the parent's spec says otherwise.
		int size = 2 * (mCircleRadius + mBarWidth);
		setMeasuredDimension(
				resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = w - getPaddingRight();
		int bottom = h - getPaddingBottom();
		float halfBar = mBarWidth / 2f;
		if (mFillRadius) {
			// The circle fills the view, inside the padding.
			float side = Math.min(right - left, bottom - top);
			float cx = (left + right) / 2f;
			float cy = (top + bottom) / 2f;
			// Inset by half the stroke, since a stroke is drawn centred on the oval; otherwise the
			// bar would spill into the padding.
			mCircleBounds.set(cx - side / 2 + halfBar, cy - side / 2 + halfBar,
					cx + side / 2 - halfBar, cy + side / 2 - halfBar);
		} else {
			// A stroke centred on this radius reaches mCircleRadius + mBarWidth on the outside,
			// the size onMeasure asked for.
			float radius = mCircleRadius + halfBar;
			float cx = (left + right) / 2f;
			float cy = (top + bottom) / 2f;
			mCircleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// A hidden wheel is not drawn, so it restarts from now instead of jumping ahead.
		if (visibility == VISIBLE) {
			mLastTimeAnimated = SystemClock.uptimeMillis();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		long delta = now - mLastTimeAnimated;
		mLastTimeAnimated = now;

		// With the default 0.64 turns per second (230.4 degrees per second), a 16 ms frame turns
		// the arc by about 3.7 degrees.
		mAngle = (mAngle + mSpinSpeed * delta / 1000f) % 360f;
		mCycleTime += delta;
		float range = BAR_MAX_SWEEP - BAR_MIN_SWEEP;
		if (mCycleTime >= mBarSpinCycleTime) {
			// The leftover time carries into the next phase, so a long frame does not lose time.
			mCycleTime = mCycleTime % mBarSpinCycleTime;
			// At the end of a shrink the tail has moved on by the whole range.
			if (!mGrowing) {
				mAngle = (mAngle + range) % 360f;
			}
			mGrowing = !mGrowing;
		}
		// Eases from 0 to 1 over a phase, slowly at both ends: with t = mCycleTime /
		// mBarSpinCycleTime, cos((t + 1)π) / 2 + 0.5 is 0 at t = 0, 0.5 at t = 0.5 and 1 at t = 1.
		float eased = (float) (Math.cos((mCycleTime / mBarSpinCycleTime + 1) * Math.PI) / 2 + 0.5);
		float start;
		float sweep;
		if (mGrowing) {
			start = mAngle;
			sweep = BAR_MIN_SWEEP + eased * range;
		} else {
			// While shrinking, the tail moves forward by as much as the sweep shrinks, so the head
			// stays where growing left it.
			start = mAngle + eased * range;
			sweep = BAR_MAX_SWEEP - eased * range;
		}

		canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
		// Canvas arcs start at three o'clock; subtracting 90 puts angle 0 at the top.
		canvas.drawArc(mCircleBounds, start - 90, sweep, false, mBarPaint);
		// Invalidating from onDraw asks for another frame, so the wheel keeps turning while it is
		// drawn.
		invalidate();
	}
}
