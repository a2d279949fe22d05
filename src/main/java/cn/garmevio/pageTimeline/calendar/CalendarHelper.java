/*
 * Builds one month of DateItem rows, keyed by week index, and flags days on those rows. buildMonth
 * lays the days out into rows and fills each item's date string and today flag. markTimelines
 * calls buildMonth, then sets hasRecord and selected by comparing those date strings with the
 * given timeline entries. selectWeek then picks the single row to show from such a map.
 */
package cn.garmevio.pageTimeline.calendar;

import cn.garmevio.jane.api.timeline.info.TimeDataInfo;
import cn.garmevio.jane.util.CalendarUtils;
import cn.garmevio.pageTimeline.calendar.item.DateItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarHelper {

	/**
	 * Builds a fresh month, then scans every day against every entry. hasRecord is set when an
	 * entry's timeline string equals the item's date, and selected when todayTimeline's timeline
	 * equals it. Matching is exact string equality, so entries must use the same zero-padded
	 * year-MM-dd form that buildMonth writes. A null or empty list marks nothing, and a null
	 * todayTimeline selects nothing.
	 */
	public static Map<Integer,List<DateItem>> markTimelines(int year,int month,List<TimeDataInfo> timelines,TimeDataInfo todayTimeline)
	{
		Map<Integer, List<DateItem>> weekItems = buildMonth(year, month);

		if (weekItems != null && weekItems.size() > 0)
		{
			List<Integer> wis=new ArrayList<Integer>();
			wis.addAll(weekItems.keySet());
			for(int k=0;k<wis.size();k++)
			{
				List<DateItem> dis = weekItems.get(wis.get(k));
				for(int j=0;j<dis.size();j++)
				{
					DateItem dateItem=dis.get(j);
					if(timelines != null && timelines.size() > 0)
					{
						for(int i=0;i<timelines.size();i++)
						{
							TimeDataInfo at = timelines.get(i);
							if(dateItem.getDate().equals(at.getTimeline()))
							{
								dateItem.setHasRecord(true);
							}
						}
					}

					if(todayTimeline!=null)
					{
						if(todayTimeline.getTimeline().equals(dateItem.getDate()))
						{
							dateItem.setSelected(true);
						}
					}
				}
			}
		}
		return weekItems;
	}

	/**
	 * Rows are keyed 0..weekCount-1 in insertion order. The first row starts at column start, so
	 * it holds 7-start days. Later rows reset start to 0 and hold up to seven days, and the loop
	 * stops once mark passes dayCount, so the last row may be short. Example: with start 3, row 0
	 * holds days 1-4 at dayOfWeek 3..6, and row 1 holds days 5-11.
	 */
	public static Map<Integer, List<DateItem>> buildMonth(int year, int month)
	{
		Map<Integer, List<DateItem>> itemList = new LinkedHashMap<Integer, List<DateItem>>();

		int day = CalendarUtils.currentDay();
		int weekCount = CalendarUtils.weeksInMonth(year, month);
		int dayCount = CalendarUtils.daysInMonth(year, month);

		int start = CalendarUtils.weekdayOf(year, month, 1);
		for (int week = 0, mark = 1; week < weekCount; week++) {

			// 确定一行的日期item
			List<DateItem> weekItemList = new ArrayList<DateItem>();
			for (int dayOfWeek = 0; dayOfWeek < 7 - start; dayOfWeek++) {
				if (mark > dayCount)
					break;
				DateItem dateItem = newDateItem(year, month);
				dateItem.setWeek(week);
				dateItem.setDay(mark);
				dateItem.setDayOfWeek(dayOfWeek + start);
				// Month 3 and day 7 become "03" and "07".
				String monthString = month < 10 ? "0" + month : String.valueOf(month);
				String dayString = mark < 10 ? "0" + mark : String.valueOf(mark);
				dateItem.setDate(year + "-" + monthString + "-" + dayString);
				// 计算查询月份为今天
				if (day == mark && year == CalendarUtils.currentYear().intValue() && month == CalendarUtils.currentMonth().intValue()) {
					// A month other than the current one gets no today cell.
					dateItem.setToday(true);
				}
				weekItemList.add(dateItem);
				mark++;
			}

			itemList.put(week, weekItemList);
			start = 0;
		}
		return itemList;
	}

	/**
	 * Rows are scanned in key order and weekItem is overwritten on every hit, so the result is the
	 * last row containing a day that has a record or is today.
	 */
	public static List<DateItem> selectWeek(Map<Integer, List<DateItem>> weekItems) {
		List<DateItem> weekItem = null;
		if (weekItems != null && weekItems.size() > 0)
		{
			List<Integer> wis=new ArrayList<Integer>();
			wis.addAll(weekItems.keySet());
			for(int k=0;k<weekItems.size();k++)
			{
				List<DateItem> week = weekItems.get(wis.get(k));
				for(int j=0;j<week.size();j++)
				{
					DateItem d=week.get(j);
					if(d.hasRecord() || d.isToday())
					{
						weekItem = week;
					}
				}
			}
		}

		// When no row matches, the row at the second key (index 1) is returned, so at least two
		// rows are needed here.
		if(weekItem == null)
		{
			List<Integer> wis=new ArrayList<Integer>();
			wis.addAll(weekItems.keySet());
			weekItem = weekItems.get(wis.get(1));
		}

		return weekItem;
	}

	private static DateItem newDateItem(int year, int month) {
		return createDateItem(year, month);
	}

	/**
	 * Only year, month and monthDays are set here; buildMonth fills in week, day, dayOfWeek and
	 * date.
	 */
	private static DateItem createDateItem(int year, int month) {
		DateItem item = new DateItem();
		item.setYear(year);
		item.setMonth(month);
		item.setMonthDays(CalendarUtils.daysInMonth(year, month).intValue());
		return item;
	}
}
