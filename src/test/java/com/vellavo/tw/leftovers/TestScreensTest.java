/*
 * Robolectric tests for screens that are only reached by starting them directly. They cover a
 * segmented control whose underline slides and whose header fades in on scroll, a screen with
 * empty content, buttons that open links and a share window, and a calendar whose picked day
 * returns to the caller. Here root means the fragment_container view, not the decor view used
 * elsewhere. The underline is checked by evaluating its animation at its end, links by reading
 * intents from ShadowActivity, and the calendar by passing its result back with receiveResult.
 */
package com.vellavo.tw.leftovers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TestTaobaoActivity;
import com.vellavo.tw.calendarselector.lib.CalendarSelectorActivity;
import com.vellavo.tw.calendarselector.lib.DateTimeUtils;
import com.vellavo.tw.cw.test.TestView;
import com.vellavo.tw.ui.test.TestActivity;
import com.vellavo.tw.ui.test.TestTweenActivity;
import com.vellavo.tw.view.mview.ObservableScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import info.hoang8f.android.segmented.SegmentedGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test screens: nothing opens them, so each is started as its own show() would. */
public class TestScreensTest extends AppTestCase {

  static View root(Activity a) {
    return a.findViewById(R.id.fragment_container);
  }

  @Test
  public void segmentedControlMovesItsUnderlineAndTheHeaderFadesIn() {
    TestActivity a = start(TestActivity.class);
    View root = root(a);
    SegmentedGroup sg = root.findViewById(R.id.sg);
    // The first segment starts checked.
    assertEquals(R.id.rbutton11, sg.getCheckedRadioButtonId());
    // onResume shows the underline's start X as a debug toast.
    assertNotNull(ShadowToast.getTextOfLatestToast());

    // The underline slides under the second segment.
    RadioButton second = root.findViewById(R.id.rbutton12);
    second.performClick();
    View underline = root.findViewById(R.id.v_back);
    // Clicking the second segment sets an animation on the underline.
    Animation slide = underline.getAnimation();
    assertNotNull(slide);
    // The animation must be initialised and given a start time before getTransformation is called.
    // Evaluating it at its duration gives the end position.
    slide.initialize(underline.getWidth(), underline.getHeight(), sg.getWidth(), sg.getHeight());
    slide.setStartTime(0);
    Transformation end = new Transformation();
    slide.getTransformation(slide.getDuration(), end);
    float[] m = new float[9];
    end.getMatrix().getValues(m);
    // The underline's X plus its final translation should land on the second segment's X in the
    // same parent coordinates, within 1 px.
    assertEquals(sg.getX() + second.getX(), underline.getX() + m[Matrix.MTRANS_X], 1f);

    // The header starts clear and turns white as the page scrolls.
    View header = root.findViewById(R.id.header);
    ObservableScrollView scroll = root.findViewById(R.id.scrollView);
    // Scrolling by 1 first makes the header's background a ColorDrawable whose alpha can be read.
    scroll.scrollTo(0, 1);
    int clear = ((ColorDrawable) header.getBackground()).getAlpha();
    scroll.scrollTo(0, scroll.getHeight());
    assertTrue(clear < 255);
    // At the bottom the header is fully opaque.
    assertEquals(255, ((ColorDrawable) header.getBackground()).getAlpha());

    root.findViewById(R.id.navbarLeftImageView).performClick();
    // The left navbar button finishes the screen.
    assertTrue(a.isFinishing());
  }

  @Test
  public void tweenScreenShowsNothing() {
    TestTweenActivity a = start(TestTweenActivity.class);
    assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
  }

  @Test
  public void linkButtonsOpenTheirLinksAndShareOpensTheShareWindow() {
    TestTaobaoActivity a = start(TestTaobaoActivity.class);
    assertEquals(View.GONE, a.findViewById(R.id.test_et).getVisibility());
    ShadowActivity shadow = shadowOf(a);

    // Before any button the text opens the default item page.
    a.findViewById(R.id.test_tv).performClick();
    Intent view = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // With no button pressed yet, the text opens an item page on the default host.
    assertEquals("item.taobao.com", view.getData().getHost());

    a.findViewById(R.id.taobao_app).performClick();
    assertEquals("taobao", shadow.getNextStartedActivity().getData().getScheme());
    a.findViewById(R.id.jd_app).performClick();
    Uri link = shadow.getNextStartedActivity().getData();
    // The next button's link carries target_id 62 in its query.
    assertEquals("62", link.getQueryParameter("target_id"));
    // The text reuses the last link chosen.
    a.findViewById(R.id.test_tv).performClick();
    assertEquals(link, shadow.getNextStartedActivity().getData());

    a.findViewById(R.id.jd_http).performClick();
    // This button opens the share popup instead of a link.
    assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
  }

  @Test
  public void datePickedInTheCalendarShowsInTheNavbar() {
    TestView a = start(TestView.class);
    TextView date = root(a).findViewById(R.id.tv_goumai_date);
    // The text starts as today's date in the "y-m-d    D" pattern.
    assertEquals(DateTimeUtils.getStringOfDate(Calendar.getInstance(), "y-m-d    D"), date.getText().toString());

    date.performClick();
    ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(CalendarSelectorActivity.class.getName(), opened.intent.getComponent().getClassName());
    // The calendar allows 180 days, and no day is passed the first time.
    assertEquals(180, opened.intent.getIntExtra("days_of_select", 0));
    assertNull(opened.intent.getStringExtra("order_day"));

    // Day 15 of next month, picked in the calendar.
    CalendarSelectorActivity calendar = start(CalendarSelectorActivity.class, opened.intent);
    calendar.findViewById(R.id.tv_next_month).performClick();
    Calendar day = Calendar.getInstance();
    day.set(Calendar.DAY_OF_MONTH, 1);
    day.add(Calendar.MONTH, 1);
    // Blank cells before the 1st are its weekday minus SUNDAY. If the 1st is a Wednesday (4),
    // there are 3 blanks, so the 15th sits at 3+14 = 17.
    int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    day.set(Calendar.DAY_OF_MONTH, 15);
    GridView grid = calendar.findViewById(R.id.gv_calendar);
    grid.performItemClick(null, blanks + 14, 0);
    assertTrue(calendar.isFinishing());
    Intent picked = shadowOf(calendar).getResultIntent();
    // Delivers the calendar's result to the test screen as onActivityResult would, and the looper
    // idle lets the date text update.
    shadowOf(a).receiveResult(opened.intent, shadowOf(calendar).getResultCode(), picked);
    ShadowLooper.idleMainLooper();
    assertEquals(DateTimeUtils.getStringOfDate(day, "y-m-d    D"), date.getText().toString());

    // The calendar opens on the day picked last.
    date.performClick();
    // On reopening, the calendar is given the order_day that it returned last time.
    assertEquals(picked.getStringExtra("order_day"),
        shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("order_day"));
    assertFalse(a.isFinishing());
  }
}
