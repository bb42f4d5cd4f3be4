/*
 * mNextAdapterPosition only moves forward: ensureFull pulls items in and dismissTopCard drops the
 * front one, while the data observer resets both through clearStack. onInterceptTouchEvent and
 * onTouchEvent share mDownX, mDownY, mDragging and mVelocityTracker. A gesture must begin with
 * ACTION_DOWN, which sets up the tracker that later moves feed, and stopTracking ends it. Children
 * run from bottom to top, so mTopCard is the last child unless a dismissed card is still flying
 * away above it.
 */
package net.bridario.core.v2.gallerypush;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A stack of cards, one per adapter item, the first item on top; up to MAX_VISIBLE cards are
 * built at a time. The top card follows a drag; let go past a third of the width, or flung left
 * or right, it flies off that side and leaves the stack, and the next item joins the bottom.
 * Otherwise it goes back. A change of the adapter's data rebuilds the whole stack.
 */
public class CardContainer extends AdapterView<ListAdapter> {

    private static final int MAX_VISIBLE = 4;
    /**
     * Degrees of tilt for a drag the full width of the container; a card that flies off ends at
     * this angle.
     */
    private static final float MAX_ROTATION = 15f;
    private static final long ANIMATION_DURATION = 250;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final Rect mHitRect = new Rect();

    private ListAdapter mListAdapter;
    /**
     * Index of the next adapter item to build; every item before it is either on the stack or
     * already dismissed.
     */
    private int mNextAdapterPosition = 0;
    private View mTopCard;

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mDragging = false;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change restarts from item 0, so cards already dismissed come back, and each
            // CardStackAdapter.add triggers this.
            clearStack();
            ensureFull();
        }

        @Override
        public void onInvalidated() {
            clearStack();
        }
    };

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum, so only a quick flick counts as a fling on release.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public ListAdapter getAdapter() {
        return mListAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mListAdapter = adapter;
        if (mListAdapter != null) {
            mListAdapter.registerDataSetObserver(mDataSetObserver);
        }
        clearStack();
        ensureFull();
    }

    @Override
    public View getSelectedView() {
        return mTopCard;
    }

    /**
     * A stack shows its cards in order only; it cannot jump to a position.
     */
    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("CardContainer no permite seleccionar una posicion");
    }

    private void clearStack() {
        removeAllViewsInLayout();
        mNextAdapterPosition = 0;
        mTopCard = null;
        requestLayout();
    }

    /**
     * Adds the next items under the cards already shown, up to MAX_VISIBLE.
     */
    private void ensureFull() {
        if (mListAdapter == null) {
            return;
        }
        // Trace with 6 items: each card goes in at index 0, so the first fill gives children [3,
        // 2, 1, 0] with item 0 last and on top. Once item 0 is dismissed, item 4 goes in at the
        // bottom, giving [4, 3, 2, 1].
        while (mNextAdapterPosition < mListAdapter.getCount() && getChildCount() < MAX_VISIBLE) {
            View card = mListAdapter.getView(mNextAdapterPosition, null, this);
            LayoutParams params = card.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(card, 0, params, true);
            mNextAdapterPosition++;
        }
        // Only fills an empty slot, because dismissTopCard has already picked the next top card;
        // this matters on the first fill or after the last card left.
        if (mTopCard == null && getChildCount() > 0) {
            mTopCard = getChildAt(getChildCount() - 1);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // measureChild takes off the padding and applies each card's layout params, so a
        // MATCH_PARENT card gets exactly the padded area.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthSpec, heightSpec);
        }
    }

    /**
     * Every card is centred inside the padding.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            // For example, width 400, padding 20 on each side and a card 300 wide leave 360
            // available, so the card's left is 20 + 30 = 50.
            int cardLeft = getPaddingLeft() + (availableWidth - card.getMeasuredWidth()) / 2;
            int cardTop = getPaddingTop() + (availableHeight - card.getMeasuredHeight()) / 2;
            card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());
        }
    }

    /**
     * Takes the gesture from the card's own views once it moves past the touch slop, so a tap
     * still reaches them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTopCard == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                // Returning false lets the card's child views see the down, while the tracking
                // state is kept for the moves that follow.
                return false;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture
                // goes to onTouchEvent.
                if (!mDragging && isOnTopCard(mDownX, mDownY) && isPastSlop(event)) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopCard == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down; returning false here drops the rest of
                // the gesture.
                if (!isOnTopCard(event.getX(), event.getY())) {
                    return false;
                }
                startTracking(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                if (!mDragging && isPastSlop(event)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float dx = event.getX() - mDownX;
                    mTopCard.setTranslationX(dx);
                    mTopCard.setTranslationY(event.getY() - mDownY);
                    // Tilt grows with the drag: 200 px right on a 400 px wide container gives 15 ×
                    // 200 / 400 = 7.5 degrees.
                    mTopCard.setRotation(MAX_ROTATION * dx / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mDragging) {
                    float dx = mTopCard.getTranslationX();
                    float velocityX = mVelocityTracker.getXVelocity();
                    // A fling must point the same way as the drag. With dx at 0 the signs never
                    // match and no distance is covered, so a card released where it started goes
                    // back.
                    boolean flung = Math.abs(velocityX) > mMinFlingVelocity
                            && Math.signum(velocityX) == Math.signum(dx);
                    // For width 900 the distance rule needs more than 300 px, but a 120 px drag
                    // that is flung right still dismisses to the right.
                    if (Math.abs(dx) > getWidth() / 3f || flung) {
                        dismissTopCard(dx > 0 ? 1 : -1);
                    } else {
                        returnTopCard();
                    }
                }
                stopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    returnTopCard();
                }
                stopTracking();
                return true;
            default:
                return true;
        }
    }

    private void startTracking(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mDragging = false;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(event);
    }

    private void stopTracking() {
        mDragging = false;
        if (mVelocityTracker != null) {
            // The tracker goes back to the pool after each gesture, and the next ACTION_DOWN
            // obtains a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private boolean isPastSlop(MotionEvent event) {
        return Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop;
    }

    private boolean isOnTopCard(float x, float y) {
        // The hit rect is in this container's coordinates, the same frame as the event's x and y.
        mTopCard.getHitRect(mHitRect);
        return mHitRect.contains((int) x, (int) y);
    }

    /**
     * The top card flies off to the right (direction 1) or left (-1) and leaves the stack; the
     * card under it becomes the top one at once.
     */
    private void dismissTopCard(int direction) {
        final View card = mTopCard;
        int index = indexOfChild(card);
        // The child just below becomes draggable while the animation runs; the flying card stays a
        // child until the end action removes it.
        mTopCard = index > 0 ? getChildAt(index - 1) : null;
        card.animate()
                .translationX(direction * getWidth() * 1.5f)
                .rotation(direction * MAX_ROTATION)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeViewInLayout(card);
                        ensureFull();
                    }
                });
    }

    private void returnTopCard() {
        mTopCard.animate()
                .translationX(0)
                .translationY(0)
                .rotation(0)
                .setDuration(ANIMATION_DURATION);
    }
}
