/*
 * Draws a PickerViewAdapter's items as a vertical wheel that stops at its first and last items.
 * Drags reach doScroll through the gesture detector; flings, settling and animated setCurrentItem
 * share one Scroller, whose per-frame change computeScroll passes to doScroll. doScroll keeps
 * scrollingOffset under one row by moving currentItem and notifying listeners, and justify
 * animates the rest to zero. The adapter sets the text size, and onLayout divides the real height
 * among visibleItems rows.
 */
package com.vellavo.tw.view.datepicker2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮: shows the view adapter's items as a vertical wheel of visibleItems rows with the current
 * item in the middle row between two lines. Drag and fling scroll it; when it stops it settles on
 * the nearest item. Every change of the current item, by touch or by setCurrentItem, is reported
 * to the changing listeners. With no adapter the wheel is blank and keeps its current item.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int ITEMS_TEXT_COLOR = Color.parseColor("#999999");
	private static final int VALUE_TEXT_COLOR = Color.parseColor("#333333");
	private static final int LINE_COLOR = Color.parseColor("#DDDDDD");
	private static final int SCROLL_DURATION = 300;

	private PickerViewAdapter<?> viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Set only in onLayout; it is 0 before the first layout, and until then drawing and scrolling
	 * do nothing and setCurrentItem jumps without animating.
	 */
	private int itemHeight;

	/** Pixels the items are moved down from their rest position, less than one item. */
	private int scrollingOffset;
	private final Scroller scroller;
	private int lastScrollY;
	private boolean isJustifying;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		// At least one pixel, since where density is under 1, 1dp truncates to 0 and the lines
		// would vanish.
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				isJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the new one, so it is negated to make a
				// downward drag positive like scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Clearing isJustifying makes computeScroll follow the end of this fling with a
				// justify.
				isJustifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void setTextSize(float textSize) {
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
	}

	public PickerViewAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(PickerViewAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			// The adapter's text size replaces the 18sp default; rows follow on the next measure
			// and layout.
			setTextSize(viewAdapter.getTextSize());
		}
		// Stops any fling or settling, whose remaining motion was measured against the old items.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = itemsCount();
		// A current item past the new end moves to the last item and is reported: at item 30, a
		// 30-item adapter makes it 29.
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Ignored without items or when index is out of range. animated scrolls the wheel to the item
	 * when it is on screen, reporting each item passed; otherwise the item is set at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		if (index == currentItem) {
			return;
		}
		if (animated && isShown() && getHeight() > 0 && itemHeight > 0) {
			// Distance that brings index to the centre, less any partial scroll: from item 2 to 5
			// with itemHeight 60 and offset 0 it is -180, three rows up, with doScroll moving
			// currentItem and notifying listeners along the way.
			int delta = (currentItem - index) * itemHeight - scrollingOffset;
			lastScrollY = 0;
			// Marked as a justify so that when it ends computeScroll only zeroes the offset
			// instead of settling again.
			isJustifying = true;
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
			postInvalidateOnAnimation();
		} else {
			scroller.forceFinished(true);
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int desiredItemHeight() {
		return (int) (valuePaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = viewAdapter == null ? 0 : viewAdapter.getMaximumLength();
		float width = valuePaint.measureText("0") * Math.max(maxLength, 1);
		int desiredWidth = (int) Math.ceil(width) + dp(16) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = desiredItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int content = bottom - top - getPaddingTop() - getPaddingBottom();
		// With no height yet it falls back to twice the text size; Math.max keeps a visibleItems
		// of 0 from dividing by zero.
		itemHeight = content > 0 ? Math.max(1, content / Math.max(1, visibleItems)) : desiredItemHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Centres the text vertically on y: ascent is negative, so ascent -14 and descent 4 give a
		// shift of 5.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		// One extra row on each side, seven for five visible, so rows sliding in during a scroll
		// are already drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(text.toString(), centerX, y, i == 0 ? valuePaint : itemsPaint);
		}

		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A release with no fling running settles at once; after a fling, computeScroll settles
		// when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive = down), changing the current item each time a
	 * whole row has passed the centre. The ends stop the wheel.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		// Division truncates toward zero: with itemHeight 50, an offset of -120 gives rows -2, the
		// item two below becomes current and -20 pixels remain.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		// The move is capped at the first or last item, and the rest stays in the offset for the
		// end check below.
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		int rest = scrollingOffset - rows * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = rest;
		// An offset pulling beyond an end is dropped and any fling stopped, so the wheel cannot be
		// dragged past its ends.
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item.
	 */
	private void justify() {
		if (scrollingOffset == 0 || itemHeight <= 0) {
			isJustifying = false;
			return;
		}
		int delta;
		// Past half a row it rolls on, otherwise back: with itemHeight 50 and offset -30 the delta
		// is -20, reaching -50, which doScroll turns into the next item; offset -20 gives 20.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			delta = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Runs during drawing after each invalidate and feeds the scroller's per-frame change to
		// doScroll, as a drag would.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				if (isJustifying) {
					isJustifying = false;
					scrollingOffset = 0;
					invalidate();
				} else {
					// A finished fling is followed by a justify so the wheel rests on an item.
					justify();
				}
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
