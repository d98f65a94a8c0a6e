/*
 * A bottom-sheet style dialog that picks a date with three wheel views fed by string lists such as
 * "2024年", "3月", "15日". Selected values are read back by dropping each string's last character and
 * parsing the rest. The show methods first position the wheels through init(yearPos, monthPos,
 * dayPos), which binds the adapters, then bind the buttons and content view. The OK button reports
 * either to the day-precision listener or to the month-precision listener. While the dialog is
 * open, onChanged keeps curYear, curMon and curDay in step with the wheels, rebuilds the day list
 * for the chosen month, and snaps wheels back inside the min/max range when checkFlag is set.
 * setIsNowshow and setStartYear replace or edit mYears, so they must run before a show method.
 */
package com.vellavo.tw.view.datepicker2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellavo.tw.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the wheels' change listener in setIsNowshow, so onChanged only fires once
 * that method has run.
 */
public class DatePickerDialog extends Dialog implements OnWheelChangedListener {
    /**精确到天的dialog的回调*/
	private DateDayPickerDialogListener mListener;
	private DatePickerDialogListener mDatePickerDialogListener;
	private ArrayList<String> mYears, mMonths,mDays;
	private android.view.View mContentView;
	private TextView tv_title;
	private WheelView mFirstWheelView, mSecondWheelView,mThirdWheelView;
	private Button mBtnOk, mBtnCancel;
	private String YEAR, MONTH ,DAY;
	/**
	 * Sentinel position: init clears a month or day wheel's adapter when given this value, and the
	 * OK button reports it as the month position, and for the day listener also as the day
	 * position, when the "至今" year is chosen.
	 */
	private final int INDEX_DEFAULT=-100;
	private Context mContext;
	private Window window = null;
	/**最小年份*/
	private int minYear;
	/**最小月份*/
	private int minMon;
	/**最小日期*/
	private int minDay;
	/**最大年份*/
	private int maxYear;
	/**最大月份*/
	private int maxMon;
	/**最大日期*/
	private int maxDay;
	/**当前系统时间*/
	private Calendar calendarNow = null;
	/**是否开启限制日期的*/
	private boolean checkFlag = false;
	/**当前选中的年*/
	String yearStr;
	/**当前选中的月*/
	String monthStr;
	/**当前选中的天日期*/
	String dayStr;
	/**当前已中的年*/
	private int curYear;
	/**当前已中的月*/
	private int curMon;
	/**当前已中的日期*/
	private int curDay;
	/**是否显示“至今”字段*/
	private boolean isNowshow;
	/**
	 * Shows the day wheel, and OK goes to mListener only when this is true and mListener is set.
	 */
	private boolean isDayshow;
	/**
	 * @param context
	 * @param theme
	 * @param checkFlag 是否限制日期范围
	 * @param minLong 最小时间
	 * @param maxLong 最大时间
	 */
	public DatePickerDialog(Context context, int theme,boolean checkFlag, long minLong, long maxLong) {
		super(context, theme);
		this.mContext = context;
		this.mContentView = getLayoutInflater().inflate(R.layout.dialog_date_picker_view, null);
		this.tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
		this.mFirstWheelView = (WheelView) mContentView.findViewById(R.id.firstWheelView);
		this.mSecondWheelView = (WheelView) mContentView.findViewById(R.id.secondWheelView);
		this.mThirdWheelView = (WheelView) mContentView.findViewById(R.id.thirdWheelView);
		this.mBtnOk = (Button) mContentView.findViewById(R.id.btnOk);
		this.mBtnCancel= (Button) mContentView.findViewById(R.id.btnCancel);
		this.YEAR = "年";
		this.MONTH= "月";
		this.DAY ="日";
		this.calendarNow = Calendar.getInstance();
		this.checkFlag = checkFlag;
		// The range fields must be filled before init, because init builds the year list from
		// minYear..maxYear when checkFlag is true.
		setTimeFields(minLong,maxLong);
		init();
	}
	/**
	 * @param context
	 * @param theme
	 */
	public DatePickerDialog(Context context, int theme) {
		// Both bounds become the epoch date, but with checkFlag false isNotOutDay never reads
		// them.
		this(context, theme,false,0,0);
	}
	/**
	 * Converts the two millisecond bounds into 1-based year, month and day fields in the default
	 * time zone, for example Calendar.MONTH 0 gives minMon 1.
	 */
	private void setTimeFields(long minLong, long maxLong) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(minLong);
		minYear = cal.get(Calendar.YEAR);
		minMon = cal.get(Calendar.MONTH)+1;
		minDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTimeInMillis(maxLong);
		maxYear = cal.get(Calendar.YEAR);
		maxMon = cal.get(Calendar.MONTH)+1;
		maxDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	public WheelView getFirstWheelView() {
		return mFirstWheelView;
	}
	public WheelView getSecondWheelView() {
		return mSecondWheelView;
	}
	public WheelView getThirdWheelView() {
		return mThirdWheelView;
	}
	/**
	 * 设置title
	 * @param string
	 */
	public void setTitle(String string) {
		if (string!=null) {
			tv_title.setText(string);
		}
	}
	/**设置是否有'至今'字段
	 * @param isDayshow 是否显示日
	 * @param isNowshow 是否显示"至今"字段,true:显示,false:不显示
	 */
	public void setIsNowshow(boolean isDayshow, boolean isNowshow) {
		this.isDayshow = isDayshow;
		this.isNowshow = isNowshow;
		// Removes any earlier extra year entry first, so that calling this twice does not append
		// it twice; mYears must already exist, which the constructor ensures.
		if (mYears.contains(mContext.getResources().getString(R.string.date_now))) {
			mYears.remove(mContext.getResources().getString(R.string.date_now));
		}
		if (isNowshow) {
			this.mFirstWheelView.addChangingListener(this);
			// The extra entry is always last, and onChanged treats the last year index as this
			// entry.
			mYears.add(mContext.getResources().getString(R.string.date_now));
		}
		if (isDayshow) {
			// This is the only place the day wheel is made visible.
			this.mThirdWheelView.setVisibility(View.VISIBLE);
			this.mThirdWheelView.addChangingListener(this);
			this.mSecondWheelView.addChangingListener(this);
			this.mFirstWheelView.addChangingListener(this);
		}
	}
	/**
	 * 重置年份
	 * @param startYear 开始年份
	 * @param endYear 结束年份，当endYear为0时，默认为开始年份后100年
	 */
	public void setStartYear(int startYear,int endYear) {
		if (mYears!=null) {
			mYears.clear();
		}
		if (endYear==0) {
			endYear = startYear+100;
		}
		mYears = new ArrayList<String>();
		for (int i = startYear; i <= endYear; i++) {
			mYears.add(i + YEAR);
		}
	}
	/**设置限制的时间范围并重新初始化*/
	public void setTimes(long minLong, long maxLong) {
		// Turns range checking on and rebuilds the lists, but the wheels only pick them up on the
		// next setAdapter or init(yearPos, monthPos, dayPos).
		checkFlag = true;
		setTimeFields(minLong,maxLong);
		initChecked();
	}
	public void init() {
		if(!checkFlag){
			int year = Calendar.getInstance().get(Calendar.YEAR);
			mYears = new ArrayList<String>();
			// Builds 45 years ending at the current year, for example 2024 gives 1980..2024.
			for (int i = 0; i <= 44; i++) {
				mYears.add((year - 44 + i) + YEAR);
			}
			mMonths = new ArrayList<String>();
			for (int i = 0; i < 12; i++) {
				mMonths.add((i + 1) + MONTH);
			}
			mDays = new ArrayList<String>();
			// A fixed 31-day list; the showDialog variants and refreshDays replace it with the
			// real length of the month.
			for (int i = 0; i < 31; i++) {
				mDays.add((i + 1) + DAY);
			}
		}else{
			initChecked();
		}
	}
	/**按限制的时间范围初始化*/
	private void initChecked(){
		mYears = new ArrayList<String>();
		// minYear..maxYear inclusive; if minYear is greater than maxYear the year list is empty.
		for (int i = minYear; i <= maxYear; i++) {
			mYears.add(i + YEAR);
		}
		mMonths = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			mMonths.add((i + 1) + MONTH);
		}
		mDays = new ArrayList<String>();
		for (int i = 0; i < 31; i++) {
			mDays.add((i + 1) + DAY);
		}
	}
	
	/**
	 * Binds the current lists to the wheels with five visible rows; the day wheel is only bound
	 * when isDayshow is set.
	 */
	public void setAdapter() {
		mFirstWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, (mYears) , 4));
		mFirstWheelView.setVisibleItems(5);
		mSecondWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, mMonths, 4));
		mSecondWheelView.setVisibleItems(5);
		if(isDayshow){
			mThirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, mDays, 4));
			mThirdWheelView.setVisibleItems(5);
		}
	}

    /**
     * 设置各滚轮的初始位置
     * @param yearPos
     * @param monthPos
     * @param dayPos
     */
	public void init(int yearPos, int monthPos,int dayPos) {
		setAdapter();
		if (yearPos == -1) {
			mFirstWheelView.setCurrentItem(0);
		} else {
			mFirstWheelView.setCurrentItem(yearPos);
		}
		
		if (monthPos == -1) {
			mSecondWheelView.setCurrentItem(0);
		} else if(monthPos != INDEX_DEFAULT){
			mSecondWheelView.setCurrentItem(monthPos);
		}else{
			mSecondWheelView.setViewAdapter(null);
		}
		
		if (dayPos == -1) {
			mThirdWheelView.setCurrentItem(0);
		} else if(dayPos != INDEX_DEFAULT){
			mThirdWheelView.setCurrentItem(dayPos);
		}else{
			mThirdWheelView.setViewAdapter(null);
		}
	}
	
	/**
	 * Finds the first entry containing the number's digits. Because the lists ascend from 1, the
	 * first match is the exact entry, for example 12 skips "1月" and "11月" and matches "12月" at
	 * index 11. A value that is not found yields the list's size, one past the last index.
	 */
	public int[] getNowMonthPos(int nian,int yue,int ri){
		// 未找到时位置为列表长度
		int[] pos = new int[] { mYears.size(), mMonths.size(), mDays.size()};
		int i = 0;
		for (; i < mYears.size(); i++) {
			if (mYears.get(i).contains(String.valueOf(nian))) {
				pos[0] = i;
				break;
			}
		}
		for (i = 0; i < mMonths.size(); i++) {
			if (mMonths.get(i).contains(String.valueOf(yue))) {
				pos[1] = i;
				break;
			}
		}
		for (i = 0; i < mDays.size(); i++) {
			if (mDays.get(i).contains(String.valueOf(ri))) {
				pos[2] = i;
				break;
			}
		}
		return pos;
	}
	/**
	 * Same lookup as getNowMonthPos, using today's year, 1-based month and day.
	 */
	public int[] getTodayPos(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 未找到时位置为列表长度
		int yearPos = mYears.size();
		int monthPos = mMonths.size();
		int dayPos = mDays.size();
		for (int i = 0; i < mYears.size(); i++) {
			if (mYears.get(i).contains(String.valueOf(year))) {
				yearPos = i;
				break;
			}
		}
		for (int i = 0; i < mMonths.size(); i++) {
			if (mMonths.get(i).contains(String.valueOf(month))) {
				monthPos = i;
				break;
			}
		}
		for (int i = 0; i < mDays.size(); i++) {
			if (mDays.get(i).contains(String.valueOf(day))) {
				dayPos = i;
				break;
			}
		}
		return new int[]{yearPos,monthPos,dayPos} ;
	}
	/**
	 * Looks up today's day number in the current mDays, which may be a month-length list set by
	 * getDaysInMonth.
	 */
	public int getDayPos(){
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 未找到时位置为列表长度
		int dayPos = mDays.size();
		for (int i = 0; i < mDays.size(); i++) {
			if (mDays.get(i).contains(String.valueOf(day))) {
				dayPos = i;
				break;
			}
		}
		return dayPos ;
	}
	/**
	 *精确到天的dialog
	 * @param listener
	 * @param nian
	 * @param yue
	 * @param ri
	 * @return
	 */
	public int[] showMyDialog( DatePickerDialogListener listener, int nian,int yue,int ri){
		this.mDatePickerDialogListener = listener;
		int[] pos = getNowMonthPos(nian, yue, ri);
		init(pos[0], pos[1],pos[2]);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		if (isNowshow && "至今".equals(yearStr)) {
			mThirdWheelView.setViewAdapter(null);
		}else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			dayStr = mDays.get(mThirdWheelView.getCurrentItem());
			// Drops the one-character suffix before parsing, for example "2024年" gives 2024.
			curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = parseInt(monthStr.substring(0, monthStr.length() - 1));
			curDay = parseInt(dayStr.substring(0, dayStr.length() - 1));
		}
		setListener();
		setContentView(mContentView);
		this.setCanceledOnTouchOutside(true);
		return new int[]{pos[0], pos[1],pos[2]};
	}

    /**
     * 精确到天的dialog
     * @param listener
     * @return
     */
	public int[] showDialog( DateDayPickerDialogListener  listener ){
		this.mListener = listener;
		int[] pos = getTodayPos();
		init(pos[0], pos[1],pos[2]);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		int dayPos=0;
		if (isNowshow && "至今".equals(yearStr)) {
			mThirdWheelView.setViewAdapter(null);
		}else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = parseInt(monthStr.substring(0, monthStr.length() - 1));
			// getDaysInMonth reads curYear and curMon, so the two assignments above must come
			// first.
			mDays = getDaysInMonth();
			mThirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, mDays, 4));
			dayPos = getDayPos();
			if (dayPos == -1) {
				mThirdWheelView.setCurrentItem(0);
			} else {
				mThirdWheelView.setCurrentItem(dayPos);
			}
		}
		setListener();
		setContentView(mContentView);
		this.setCanceledOnTouchOutside(true);
		return new int[]{pos[0], pos[1],dayPos};
	}
	
	
	/**
	 *  精确到天的dialog
	 * @param listener
	 * @param yearPos
	 * @param monthPos
	 * @param dayPos
	 */
	public void showDialog( DateDayPickerDialogListener  listener,int yearPos, int monthPos,int dayPos){
		this.mListener = listener;
		init(yearPos, monthPos,dayPos);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		if (isNowshow && "至今".equals(yearStr)) {
			mThirdWheelView.setViewAdapter(null);
		}else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = parseInt(monthStr.substring(0, monthStr.length() - 1));
			mDays = getDaysInMonth();
			mThirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, mDays, 4));
			if (dayPos == -1) {
				mThirdWheelView.setCurrentItem(0);
			} else {
				mThirdWheelView.setCurrentItem(dayPos);
			}
		}
		show();
	}

    /**
     * 精确到月的dialog
     * @param datePickerDialogListener
     * @param yearPos
     * @param monthPos
     * @param dayPos
     */
	public void showDialog( DatePickerDialogListener datePickerDialogListener, int yearPos, int monthPos,int dayPos) {
		this.mDatePickerDialogListener = datePickerDialogListener;
		init(yearPos, monthPos,dayPos);
		show();
	}
	
	public void show(int yearPos, int monthPos,int dayPos) {
		// This goes through the show() override, which binds the buttons and the content view.
		init(yearPos, monthPos,dayPos);
		//日
		if (dayPos == -1) {
			mThirdWheelView.setCurrentItem(0);
		} else if(dayPos != INDEX_DEFAULT){
			mThirdWheelView.setCurrentItem(dayPos);
		}else{
			mThirdWheelView.setViewAdapter(null);
		}
		show();
	}

	/**
	 * OK dismisses first, then reads the wheels. When isDayshow is set, a non-null mListener takes
	 * priority over mDatePickerDialogListener. With the "至今" year it reports today's date, and the
	 * day position is INDEX_DEFAULT for the day listener but 0 for the month listener.
	 */
	public void setListener() {
		mBtnOk.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				dismiss();
				// 获取到选中的年+年的文字
				yearStr = mYears.get(mFirstWheelView.getCurrentItem());
				if (isDayshow && mListener!=null) {
					if(isNowshow && "至今".equals(yearStr)){
						mListener.onClickDayOk( getCurrentYear(),getCurrentMonth(),getCurrentDay(), mFirstWheelView.getCurrentItem(),INDEX_DEFAULT,INDEX_DEFAULT);
					}else{
						monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
						dayStr = mDays.get(mThirdWheelView.getCurrentItem());
						curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
						curMon= parseInt(monthStr.substring(0, monthStr.length() - 1));
						curDay= parseInt(dayStr.substring(0, dayStr.length() - 1));
						mListener.onClickDayOk(curYear,curMon,curDay, mFirstWheelView.getCurrentItem(), mSecondWheelView.getCurrentItem(),mThirdWheelView.getCurrentItem());
					}
				} else if (mDatePickerDialogListener!=null) {
					if (isNowshow && "至今".equals(yearStr)) {
						mDatePickerDialogListener.onClickOk( getCurrentYear(),getCurrentMonth(),getCurrentDay(), mFirstWheelView.getCurrentItem(),INDEX_DEFAULT,0);
					} else {
						monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
						dayStr = mDays.get(mThirdWheelView.getCurrentItem());
						curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
						curMon  = parseInt(monthStr.substring(0, monthStr.length() - 1));
						curDay  = parseInt(dayStr.substring(0, dayStr.length() - 1));
						mDatePickerDialogListener.onClickOk(curYear,curMon,curDay, mFirstWheelView.getCurrentItem(), mSecondWheelView.getCurrentItem(),mThirdWheelView.getCurrentItem());
					}
				}
			}
		});

		mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		setListener();
		setContentView(mContentView);
		this.setCanceledOnTouchOutside(true);
		super.show();
	}

	@SuppressWarnings("deprecation")
	private void windowDeploy() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.RegDialogAnimation); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);

	}



	/**
	 * get the day since year and month
	 * 
	 * @return the all days of the year and month clould get
	 */
	public ArrayList<String> getDaysInMonth() {
		ArrayList<String> list = new ArrayList<String>();
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, curYear);
		mCalendar.set(Calendar.MONTH, curMon - 1);
		int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < maxDay; i++) {
			list.add(String.valueOf(i + 1) + "日");
		}
		return list;
	}
	/** Rebuilds the day wheel for curYear and curMon, keeping the selected position in range. */
	private void refreshDays() {
		mDays = getDaysInMonth();
		int dayPos = mThirdWheelView.getCurrentItem();
		mThirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, mDays, 4));
		if (dayPos >= mDays.size()) {
			mThirdWheelView.setCurrentItem(mDays.size() - 1);
		}
	}
	/**
	 * Created on first use by getDaysInMonth and reused after that.
	 */
	private Calendar mCalendar;
	/**
	 * 选择滑动监听
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (calendarNow == null) {
			calendarNow = Calendar.getInstance();
		}
		// Wheels are told apart by their layout ids, so only the three wheels from this dialog's
		// layout are handled.
		switch (wheel.getId()) {
			case R.id.firstWheelView:
				// The last year index stands for the "now" entry; choosing it blanks the month
				// wheel, and also the day wheel when it is shown.
				if(isNowshow && mFirstWheelView.getCurrentItem() == mYears.size()-1){
					if(isDayshow){
						mDays.clear();
						mThirdWheelView.setViewAdapter(null);
					}
					mSecondWheelView.setViewAdapter(null);
				}else{
					yearStr = mYears.get(mFirstWheelView.getCurrentItem());
					curYear = parseInt(yearStr.substring(0, yearStr.length() - 1));
					// Restores the month adapter that the "now" entry may have removed.
					if (mSecondWheelView.getViewAdapter() == null) {
						mSecondWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext, (mMonths) , 4));
					}
					if (isDayshow) {
						monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
						curMon = parseInt(monthStr.substring(0, monthStr.length() - 1));
						refreshDays();
					}
					// 0 means in range, -1 before the minimum and 1 after the maximum. On year
					// index 0 with a result of 0, execution falls through but neither branch runs.
					int thisflag = isNotOutDay();
					 if(thisflag == 0 && mFirstWheelView.getCurrentItem() != 0){
							break;
					}
					//数据小于最小数据
						if (thisflag == -1) {
							// 在最小时间范围内
							if (mFirstWheelView.getCurrentItem() ==0 ) {
								// Converts the 1-based bound to a wheel index, for example minMon
								// 3 selects index 2.
								mSecondWheelView.setCurrentItem(minMon-1,true);
								mThirdWheelView.setCurrentItem(minDay-1,true);
							}else {
								mSecondWheelView.setCurrentItem(1,true);
								mThirdWheelView.setCurrentItem(1,true);
							}
						//大于最大时间
					} else if (thisflag == 1) {
							// A 1 is only reported in maxYear.
							if(curYear == maxYear){
								mSecondWheelView.setCurrentItem(maxMon-1,true);
								mThirdWheelView.setCurrentItem(maxDay-1,true);
							}else{
								mSecondWheelView.setCurrentItem(12,true);
								mThirdWheelView.setCurrentItem(12,true);
							}
					}
				}
				break;
			case R.id.secondWheelView:
				monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
				curMon = parseInt(monthStr.substring(0, monthStr.length() - 1));
				if (isDayshow) {
					refreshDays();
				}
				int thisflag = isNotOutDay();
				 if(thisflag == 0 && mSecondWheelView.getCurrentItem() != 0){
						break;
				}

				if (thisflag == -1) {
					// 在最小时间范围内
					mSecondWheelView.setCurrentItem(minMon-1,true);
					mThirdWheelView.setCurrentItem(minDay-1,true);
					//大于最大时间
				} else if (thisflag == 1) {
					mSecondWheelView.setCurrentItem(maxMon-1,true);
					mThirdWheelView.setCurrentItem(maxDay-1,true);
				}
				break;
			case R.id.thirdWheelView:
				// curDay only changes here and when dates are read elsewhere, so range checks on
				// year or month changes use the last known day.
				dayStr = mDays.get(mThirdWheelView.getCurrentItem());
				curDay = parseInt(dayStr.substring(0, dayStr.length() - 1));
				int chflag = isNotOutDay();
				 if(chflag == 0 && mSecondWheelView.getCurrentItem() != 0){
						break;
				}

				if (chflag == -1) {//数据小于最小数据
					// 在最小时间范围内
					mThirdWheelView.setCurrentItem(minDay-1,true);
				}else if (chflag == 1) {//大于最大时间
					mThirdWheelView.setCurrentItem(maxDay-1,true);
				} 
				break;
			default:break;
		}
	}
/**
 * 是否未越过日期的两个极限
 * @return
 */
	private int isNotOutDay(){
		// Always 0 unless checkFlag is set. Dates are compared as (year, month, day) in order, for
		// example with a maximum of 2024-06-15, the date 2024-06-20 gives 1. The maximum is tested
		// before the minimum.
		int flag=0;
		if(checkFlag && (curYear >= maxYear|| curYear <= minYear)){
			if(curYear == maxYear && (curMon > maxMon || 
					(curMon == maxMon && curDay > maxDay))){
				//大于最大时间
				flag = 1;
			}else if(curYear == minYear && (curMon<  minMon || 
					(curMon == minMon && curDay < minDay))){
				//小于最小时间
				flag = -1;
			}
		}
		return flag;
	}


	/**
	 * 转型
	 * @param arg
	 * @return
	 */
	public static int parseInt(String arg) {
		int ret = -1;
		try {
			ret = Integer.parseInt(arg);
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Reads the current date from a fresh default Calendar; getCurrentMonth adds 1 to give a
	 * 1-based month.
	 */
	public static int getCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR); 
		return year;
	}

	public static int getCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH)+1;
		return month;
	}
	public static int getCurrentDay() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return day;
	}


}
