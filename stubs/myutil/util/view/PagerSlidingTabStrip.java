/*
 * Stand-in for the copy of astuetz's PagerSlidingTabStrip (not served), written from the app's
 * callers: a horizontally scrolling row of tabs, one per page of a ViewPager, titled with the
 * adapter's getPageTitle. An indicator under the tabs follows the pager as it scrolls, the current
 * tab is kept in view, and tapping a tab shows its page. Tabs share the strip's width equally when
 * they fit in it.
 */
package myutil.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int INDICATOR_COLOR = 0xFF666666;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;

    private ViewPager mPager;
    /** The page the indicator starts from, and how far (0..1) it has moved on to the next one. */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0;
            updateTabColors(position);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) scrollToTab(mPager.getCurrentItem(), 0);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (16 * density);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page of pager's adapter (which must already be set) and follows pager. */
    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
        if (mPager != null) mPager.removeOnPageChangeListener(mPageListener);
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);

        mTabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            mTabsContainer.addView(createTab(i, adapter.getPageTitle(i)),
                    // Width 0 with equal weights: equal shares when the tabs fit, their own widths
                    // (and scrolling) when they don't.
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabColors(mCurrentPosition);
        requestLayout();
        invalidate();
    }

    private View createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    /** Scrolls so that the indicator's place (tab position, moved offset towards the next) is centred. */
    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) return;
        View tab = mTabsContainer.getChildAt(position);
        int center = tab.getLeft() + (int) (offset * tab.getWidth()) + tab.getWidth() / 2;
        scrollTo(center - getWidth() / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToTab(mCurrentPosition, mCurrentPositionOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) return;
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Between two pages the indicator lies between their tabs, in proportion.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
