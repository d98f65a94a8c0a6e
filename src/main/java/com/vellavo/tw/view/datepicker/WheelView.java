/*
 * Draws an adapter's items as a vertical wheel and turns touches into scrolling. Drags reach
 * doScroll through the gesture detector; flings and settling run on the Scroller, whose per-frame
 * change computeScroll passes to doScroll. doScroll keeps scrollingOffset under one row by moving
 * currentItem and notifying listeners, and justify animates the rest to zero. onLayout sets
 * itemHeight from the real height, which drawing and scrolling use.
 */
package com.vellavo.tw.view.datepicker;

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
 * 滚轮: draws the WheelAdapter's items as a vertical wheel of VISIBLE_ITEMS rows, the current
 * item in the middle row between two lines, with the label after it. Drag and fling scroll the
 * wheel; when it stops it settles on the nearest item. Every change of the current item is
 * reported to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEMS_TEXT_COLOR = Color.parseColor("#999999");
	private static final int VALUE_TEXT_COLOR = Color.parseColor("#333333");
	private static final int LINE_COLOR = Color.parseColor("#DDDDDD");
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/** Row height asked for in onMeasure, from the text size. */
	private int desiredItemHeight;
	/** Row height in use: the view's height divided among the visible rows. */
	private int itemHeight;

	/** Pixels the items are moved down from their rest position, less than one item. */
	private int scrollingOffset;
	/**
	 * Shared by fling and justify; both start it at 0 and reset lastScrollY so computeScroll
	 * measures each frame's change from there.
	 */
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
		setTextSize(dp(18));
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

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/**
	 * Text size in pixels; the row height follows it.
	 */
	public void setTextSize(int textSize) {
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		desiredItemHeight = textSize * 2;
		// Before the first layout itemHeight is 0, so the desired height is used until onLayout
		// sets the real one.
		if (itemHeight <= 0) {
			itemHeight = desiredItemHeight;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps negatives too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11, and 13
			// gives 1.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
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
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Each character is assumed as wide as "0": a year wheel with label 年 asks for four such
		// widths, the label, a 4dp gap, a 16dp margin and the padding.
		float width = itemsPaint.measureText("0") * Math.max(maxLength, 1);
		if (label != null) {
			width += valuePaint.measureText(label) + dp(4);
		}
		int desiredWidth = (int) Math.ceil(width) + dp(16) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = desiredItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int content = bottom - top - getPaddingTop() - getPaddingBottom();
		if (content > 0) {
			// Rows follow the real height rather than the desired one, and the division drops
			// leftover pixels: 302 pixels of content give rows of 60.
			itemHeight = Math.max(1, content / VISIBLE_ITEMS);
		}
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
		// The items are shifted left by half the label's width so that the value and its label are
		// centred together.
		float labelWidth = label == null ? 0 : valuePaint.measureText(label) + dp(4);
		float textX = centerX - labelWidth / 2f;
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// Centres the text vertically on y: ascent is negative, so ascent -14 and descent 4 give a
		// shift of 5.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		// One extra row on each side, seven rows for five visible, so rows sliding in during a
		// scroll are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(text, textX, y, i == 0 ? valuePaint : itemsPaint);
		}

		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
		if (label != null) {
			String value = adapter.getItem(currentItem);
			float valueWidth = value == null ? 0 : valuePaint.measureText(value);
			canvas.drawText(label, textX + valueWidth / 2f + dp(4) + valuePaint.measureText(label) / 2f,
					centerY + baselineShift, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				// Keeps a scrolling parent from taking over the vertical drag once the finger is
				// down.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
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
	 * whole row has passed the centre.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		// Division truncates toward zero, so rows counts whole rows either way: with itemHeight
		// 60, an offset of 130 gives rows 2, the item two above becomes current and 10 pixels
		// remain.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// A non-cyclic wheel stops at the first item: rows is cut to what was available and
			// the rest stays in the offset for the end check below.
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
		if (!isCyclic) {
			// An offset pulling beyond an end is dropped and any fling stopped, so the wheel
			// cannot be dragged past its first or last item.
			if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				scroller.forceFinished(true);
			}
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
		// Past half a row it rolls on, otherwise back: with itemHeight 60 and offset 40 the delta
		// is 20, reaching 60, which doScroll turns into the next item with offset 0; offset 20
		// gives -20.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			delta = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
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
