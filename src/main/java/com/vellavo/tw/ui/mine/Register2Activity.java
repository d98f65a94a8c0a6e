/*
 * Second registration step: the user picks a birth date on year, month and day wheels while two
 * labels show the resulting age in whole years and leftover months, and the next button stores the
 * date in the shared RegisterData and opens step three. The activity only hosts the fragment,
 * creating it once on first launch and handing it the launching intent's extras. The current year
 * and month are read when the view is built and stay fixed for the listeners' age arithmetic,
 * which counts months from January of WheelMain's start year.
 */
package com.vellavo.tw.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.RegisterData;
import com.vellavo.tw.view.datepicker.OnWheelChangedListener;
import com.vellavo.tw.view.datepicker.ScreenInfo;
import com.vellavo.tw.view.datepicker.WheelMain;
import com.vellavo.tw.view.datepicker.WheelView;

import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Register2Activity extends ActivityBase {

    public static void show(Context context) {

        Intent itt = new Intent(context, Register2Activity.class);
        context.startActivity(itt);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // A restored activity already holds its fragment, so a new one is attached only on first
        // creation.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(id = R.id.imageViewBg)        ImageView imageViewBg;
        @ViewInject(id = R.id.tv_sui)        TextView tv_sui;
        @ViewInject(id = R.id.tv_yue)        TextView tv_yue;

        @ViewInject(id = R.id.tip_tv)        TextView tip_tv;
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)        ImageView navbarLeftImageView;
        @ViewInject(click = "onNextClicked", id = R.id.button_next)        Button button_next;


        private View timepicker;
        private int day;
        int mYear;
        int mMonth;

        WheelMain wheelMain;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);
            initDefaultNavbar();
            FinalActivity.initInjectedView(this, rootView);

            timepicker = rootView.findViewById(R.id.timepicker);
            wheelMain = new WheelMain(timepicker);
            ScreenInfo screenInfo = new ScreenInfo(getActivity());
            wheelMain.screenheight = screenInfo.getHeight();
            // Calendar.MONTH is zero-based, and the month wheel values used below are treated the
            // same way, since onNextClicked passes them straight to Calendar.set.
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);

            // The end year is set on WheelMain itself, not on this instance, before the picker is
            // initialised with today's date.
            WheelMain.setEND_YEAR(mYear);
            wheelMain.initDateTimePicker(mYear, mMonth, day);
            wheelMain.addYearWheelChangedListener(wheelListener_year);
            wheelMain.addMonthWheelChangedListener(wheelListener_month);
            return rootView;
        }

        public void onRegisterClicked(View sneder) {
            todo();
        }

        @Override
        public void onBackClicked(View sneder) {
            super.onBackClicked(sneder);
        }


        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // Months from January of the start year to now, minus months to the selected year
                // (newValue, an offset from the start year) and month. For example, 5 years 3
                // months after the start gives 63, and a selection of offset 2, month 7 gives 31,
                // so the difference is 32 and the labels show 2 and 8. The day wheel is not part
                // of this count.
                int b1 = ((int) (mYear - WheelMain.getSTART_YEAR())) * 12;
                int b2 = b1 + mMonth;
                int b4 = ((int) newValue) * 12;
                int b3 = wheelMain.getMonthCurrent();

                int numbers = b2 - b4 - b3;
                // A selection later than the current month gives a negative count, which is shown
                // as 0 years 0 months.
                if (numbers >= 0) {

                    tv_sui.setText(String.valueOf(numbers / 12));
                    tv_yue.setText(String.valueOf(numbers % 12));
                } else {
                    tv_sui.setText("0");
                    tv_yue.setText("0");
                }
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                int b1 = ((int) (mYear - WheelMain.getSTART_YEAR())) * 12;
                int b2 = b1 + mMonth;
                // The same count as the year listener, but the new month value comes from the
                // event and the year from the wheel.
                int b3 = wheelMain.getYearCurrent() * 12;

                int numbers = b2 - newValue - b3;
                if (numbers >= 0) {
                    tv_sui.setText(String.valueOf(numbers / 12));
                    tv_yue.setText(String.valueOf(numbers % 12));
                } else {
                    tv_sui.setText("0");
                    tv_yue.setText("0");
                }
            }
        };

        public void onNextClicked(View sender) {
            RegisterData registerData = MyApplication.context().GetRegisterData();
            // Only the date fields are set, so the stored millis keep the current time of day from
            // getInstance.
            Calendar calendar = Calendar.getInstance();
            calendar.set(wheelMain.getYearCurrent() + WheelMain
                    .getSTART_YEAR(), wheelMain.getMonthCurrent(),wheelMain
                    .getDayCurrent());
            // The birthday is written to the shared RegisterData before the check, so a rejected
            // future date stays stored there until the next attempt.
            registerData.birthday = calendar.getTimeInMillis();
            if(registerData.birthday>System.currentTimeMillis()){
                Toast.makeText(getActivity(), "出生年月不能晚于当前时间", Toast.LENGTH_SHORT).show();
                return;
            }
            Register3Activity.show(getActivity());
        }
    }
}
