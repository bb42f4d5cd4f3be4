package net.bridario.core.v1.commons.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.bridario.tienda5334id2420.R;

/**
 * Popup menu of ActionItems anchored to a view. Orientation 0 lays the items out in a row, any
 * other value in a column. Tapping an item tells the listener and closes the popup; a tap outside
 * closes it too.
 */
public class QuickAction {

	private static final int HORIZONTAL = 0;

	/**
	 * Told which item was tapped: its position in the popup and its action id.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final int mOrientation;
	private int mItemCount = 0;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// The popup closes on an outside touch or Back only when it has a background.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(final ActionItem action) {
		final int pos = mItemCount++;
		View container = mInflater.inflate(mOrientation == HORIZONTAL ? R.layout.action_item_horizontal
				: R.layout.action_item_vertical, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it when the room is there. It lines up with the
	 * anchor's left edge, or with its right edge when it would run off the screen.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		int x = anchorRect.left;
		if (anchorRect.left + rootWidth > metrics.widthPixels) {
			x = Math.max(0, anchorRect.right - rootWidth);
		}
		int y = anchorRect.bottom;
		if (anchorRect.bottom + rootHeight > metrics.heightPixels
				&& anchorRect.top > metrics.heightPixels - anchorRect.bottom) {
			y = Math.max(0, anchorRect.top - rootHeight);
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
