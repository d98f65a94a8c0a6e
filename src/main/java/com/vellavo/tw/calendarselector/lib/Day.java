package com.vellavo.tw.calendarselector.lib;

/**
 * One cell of the month grid built by CalendarUtils: the day number as text ("" for the blanks
 * before day 1), its kind, whether it is the ordered day, and the line shown under it.
 */
public class Day {

	public enum DayType {
		/** A blank cell or a day that cannot be picked. */
		NOT_ENABLE,
		/** The day already ordered. */
		ISORDERED,
		/** The day after tomorrow (后天). */
		T_D_A_T,
		/** Tomorrow (明天). */
		TOMORROW
	}

	private String text;
	private DayType type;
	private boolean ordered;
	private boolean holiday;
	private boolean enabled;
	private String detail;

	public Day(String text, DayType type, boolean ordered) {
		this.text = text;
		this.type = type;
		this.ordered = ordered;
	}

	public String getText() {
		return text;
	}

	public DayType getType() {
		return type;
	}

	/** Saturday or Sunday. */
	public void setHoliday(boolean holiday) {
		this.holiday = holiday;
	}

	/** The line under the day number: the lunar day, or a note for the day. */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
