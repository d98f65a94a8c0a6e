/*
 * Stand-in for the copy of baoyz's SwipeMenuListView (not served). The app uses it only as a plain
 * ListView (adapter, item click and long click, header count) and builds no swipe menu, so it is a
 * ListView and nothing more.
 */
package myutil.com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
