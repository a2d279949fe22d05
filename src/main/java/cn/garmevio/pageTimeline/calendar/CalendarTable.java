/*
 * Custom View that draws either one week row or a whole month grid of DateItems and reports taps
 * on them. Data comes from setDatas, or in onMeasure it defaults to the current month and the row
 * chosen by CalendarHelper.selectWeek. onDraw records each item's on-screen Rect, and onTouchEvent
 * hit-tests taps against those Rects. A tap therefore only works after a draw. Selection state
 * lives on the DateItems themselves, so the touch handler changes it and the next draw shows it.
 */
package cn.garmevio.pageTimeline.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.CalendarUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageTimeline.calendar.item.DateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarTable extends View{
    public static final int MODE_WEEK = 0x8005;//一周
    public static final int MODE_MONTH = 0x8006;//一月

	/**
	 * Any value other than MODE_WEEK or MODE_MONTH makes onDraw draw nothing, while onMeasure
	 * still uses the month height.
	 */
	private int model = -1;
	private Map<Integer, List<DateItem>> monthItems;
	/**
	 * This is the row drawn in week mode, and monthItems holds the rows keyed by week index.
	 */
	private List<DateItem> weekItems;
	/**
	 * These hold the press position from ACTION_DOWN so it can be compared at ACTION_UP.
	 */
	private int downX;
	private int downY;

	/**
	 * Row height in pixels, used both for drawing and for measured height.
	 */
	private int itemHeight = Utils.toPixel(50);

	private OnDateItemClickListener clickListener;

	/**
	 * A model of 0 is mapped to MODE_WEEK, and every other value is kept as given.
	 */
	public CalendarTable(Context context, int model) {
		super(context);
		this.model = model;
		if(model == 0){
			this.model = MODE_WEEK;
		}
	}

	public void setModel(int model){
		this.model = model;
	}

	/**
	 * Only the references are stored; nothing here invalidates, so the change shows at the next
	 * measure or draw.
	 */
	public void setDatas(List<DateItem> weekItems, Map<Integer, List<DateItem>> monthItems){
		this.weekItems = weekItems;
		this.monthItems = monthItems;
	}

	public void setOnDateItemClickListener(OnDateItemClickListener l){
		this.clickListener = l;
	}
	/**
	 * Returning true for every action, DOWN included, keeps the rest of the gesture coming to this
	 * view. A tap is a press whose UP lands under 10 px from DOWN on both axes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10) {
				// The hit point is the midpoint of the press and release positions.
				int clickX = (x + downX) / 2;
				int clickY = (downY + y) / 2;
				// Selection is first cleared across the whole month, so no earlier selection from
				// another row survives.
				if(model == MODE_WEEK && monthItems != null && weekItems != null ){
					List<Integer> mis=new ArrayList<Integer>();
					mis.addAll(monthItems.keySet());
					for(int m=0;m<monthItems.size();m++)
					{
						List<DateItem> ditems = monthItems.get(mis.get(m));
						for(int n=0;n<ditems.size();n++)
						{
							DateItem d = ditems.get(n);
							d.setSelected(false);
						}
					}

					invalidate();
					for (int i=0;i<weekItems.size();i++) {
						DateItem d= weekItems.get(i);
						d.setSelected(false);
						if(d.getBounds() != null && clickX <= d.getBounds().right && clickX >= d.getBounds().left && clickY <= d.getBounds().bottom
								&& clickY >= d.getBounds().top){
							// Only today or days with a record fire the listener and become
							// selected, while tapping any other cell still clears selection.
							if(d.isToday() || d.hasRecord()){
								if(clickListener != null){
									clickListener.onDateItemClick(d);
								}
								d.setSelected(true);
								invalidate();
							}

						}
					}
					
				}else if(model == MODE_MONTH && monthItems != null ){
					List<Integer> mis=new ArrayList<Integer>();
					mis.addAll(monthItems.keySet());
					invalidate();
					for(int m=0;m<monthItems.size();m++)
					{
						List<DateItem> ditems = monthItems.get(mis.get(m));
						for(int n=0;n<ditems.size();n++)
						{
							DateItem d = ditems.get(n);
							d.setSelected(false);
							if (d.getBounds() != null && clickX <= d.getBounds().right && clickX >= d.getBounds().left && clickY <= d.getBounds().bottom
									&& clickY >= d.getBounds().top)
							{
								if(d.isToday() || d.hasRecord()){
									if(clickListener != null){
										clickListener.onDateItemClick(d);
									}
									d.setSelected(true);
									invalidate();
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Cell width is the inner width divided by 7, so a 700 px view with no padding gives 100 px
	 * cells.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
		int itemHeight = this.itemHeight;
		int startX = getPaddingLeft();
		int startY = getPaddingTop();
		if(model == MODE_WEEK){
			//绘制周视图
			if(weekItems != null){
				//决定是否从周一开始绘制
				List<Integer> mis=new ArrayList<Integer>();
				// If the shown row is not in the last month row, it is shifted right by 7-size
				// columns so a short first week lines up under its weekdays. Example: a 4-day row
				// moves 3 columns, while the last row stays left-aligned.
				mis.addAll(monthItems.keySet());
				List<DateItem> ditems = monthItems.get(mis.get(mis.size()-1));
				if(!ditems.containsAll(weekItems)){
					startX = startX + itemWidth * (7 - weekItems.size());
				}

				for (int i = 0; i < weekItems.size(); i++) {
					DateItem weekItem = weekItems.get(i);
					// Settings are written onto the item's own Paint, so they carry over to later
					// draws unless a branch overwrites them. Fake bold is never turned off here.
					Paint textPaint = weekItem.getPaint();
					if (weekItem.hasRecord()) {
						textPaint.setColor(Color.WHITE);
						if(weekItem.getSelected()){
							textPaint.setTextSize(Utils.toTextPixel(15.0f));
							if(weekItem.isToday()){
								textPaint.setColor(0xFFFB929E);
								textPaint.setFakeBoldText(true);
								// The radius is 3*itemWidth/12, a quarter of the cell width, so 25
								// px for a 100 px cell.
								drawFilledCircle(Color.WHITE, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
							}else{
								drawFilledCircle(0x4D000000, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
							}
						}else{
							// An unselected day that has a record shows the record icon under its
							// number.
							drawIcon(R.drawable.timeline_record_icon, startX + (i) * itemWidth + itemWidth / 2, startY + itemHeight/2, canvas);
							if(weekItem.isToday()){
								textPaint.setFakeBoldText(true);
							}
						}

					} else {
						textPaint.setTextSize(Utils.toTextPixel(14.0f));
						textPaint.setColor(0x59ffffff);
						if (weekItem.isToday()) {
							textPaint.setTextSize(Utils.toTextPixel(15.0f));
							textPaint.setColor(0xffffffff);
							textPaint.setFakeBoldText(true);
							if (weekItem.getSelected()) {
								textPaint.setColor(0xFFFB929E);
								drawFilledCircle(Color.WHITE, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
							}
						}
					}
					//绘制日期text
					int centerX = (itemWidth - (int) weekItem.getPaint().measureText(String.valueOf(weekItem.getDay()))) / 2 + (startX + (i) * itemWidth);
					int centerY = (int) (itemHeight / 2 - (weekItem.getPaint().ascent() + weekItem.getPaint().descent()) / 2.0f) + startY;
					canvas.drawText(String.valueOf(weekItem.getDay()), centerX, centerY, textPaint);
					//记录item的位置
					Rect rect = new Rect();
					// These bounds are what onTouchEvent hit-tests against.
					rect.set(startX + (i) * itemWidth, startY, startX + (i+1) * itemWidth, startY + itemHeight);
					weekItem.setBounds(rect);
				}
			}else{
				System.out.println("!!!!!WeekItems Getting Exception");
			}

		}else if(model == MODE_MONTH){
			if(monthItems != null){
				int count = 0;
				List<Integer> mis=new ArrayList<Integer>();
				mis.addAll(monthItems.keySet());
				for(int m=0;m<monthItems.size();m++)
				{
					List<DateItem> new_weekItems = monthItems.get(mis.get(m));
					// Every row except the last is right-aligned by 7-size columns, where a full
					// row shifts zero. The last row is left-aligned, matching buildMonth, where
					// only the first row is short at its start and the last at its end.
					if(count < monthItems.size() - 1){
						startX = getPaddingLeft() + (7 - new_weekItems.size()) * itemWidth;
					}else{
						startX = getPaddingLeft();
					}
					for (int i = 0; i < new_weekItems.size(); i++) {
						DateItem weekItem = new_weekItems.get(i);
						Paint textPaint = weekItem.getPaint();
						if (weekItem.hasRecord()) {
							textPaint.setColor(Color.WHITE);
							if(weekItem.getSelected()){
								textPaint.setTextSize(Utils.toTextPixel(15.0f));
								if(weekItem.isToday()){
									textPaint.setFakeBoldText(true);
									textPaint.setColor(0xFFFB929E);
									drawFilledCircle(Color.WHITE, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
								}else{
									drawFilledCircle(0x4D000000, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
								}
							}else{
								drawIcon(R.drawable.timeline_record_icon, startX + (i) * itemWidth + itemWidth / 2, startY + itemHeight/2, canvas);
							}

						} else {
							textPaint.setTextSize(Utils.toTextPixel(14.0f));
							textPaint.setColor(0x59ffffff);
							if (weekItem.isToday()) {
								textPaint.setFakeBoldText(true);
								textPaint.setTextSize(Utils.toTextPixel(15.0f));
								textPaint.setColor(0xffffffff);
								if (weekItem.getSelected()) {
									textPaint.setColor(0xFFFB929E);
									drawFilledCircle(Color.WHITE, startX + (i) * itemWidth + itemWidth/2, startY + itemHeight/2, 3 * itemWidth/12, canvas);
								}
							}
						}
						//绘制日期text
						int centerX = (itemWidth - (int) weekItem.getPaint().measureText(String.valueOf(weekItem.getDay()))) / 2 + (startX + (i) * itemWidth);
						int centerY = (int) (itemHeight / 2 - (weekItem.getPaint().ascent() + weekItem.getPaint().descent()) / 2.0f) + startY;
						canvas.drawText(String.valueOf(weekItem.getDay()), centerX, centerY, textPaint);
						//记录item的位置
						Rect rect = new Rect();
						rect.set(startX + (i) * itemWidth , startY, startX + (i+1) * itemWidth, startY + itemHeight);
						weekItem.setBounds(rect);
					}
					// Each month row moves down by one row height.
					startY = startY + itemHeight;
					count ++;
				}
				
			}else{
				System.out.println("!!!!!MonthItems Getting Exception");
			}
		}
	}

	/**
	 * Width comes straight from the spec. Empty data is filled with the current month and its
	 * selectWeek row before the height is chosen: one row in week mode, or itemHeight times the
	 * row count otherwise.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if(monthItems == null || monthItems.size() == 0){
			monthItems = CalendarHelper.buildMonth(CalendarUtils.currentYear().intValue(), CalendarUtils.currentMonth().intValue());
		}
		if(weekItems == null || weekItems.size() == 0){
			weekItems = CalendarHelper.selectWeek(monthItems);
		}
		int h = 0;
		if(model == MODE_WEEK){
			h = itemHeight;
		}else{
			h = itemHeight * monthItems.size();
		}

		setMeasuredDimension(w, h);
	}

	/**
	 * 绘制一个实心圆
	 */
	private void drawFilledCircle(int color, int centerX, int centerY, int radius, Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	/**
	 * Draws a 1 px white outline circle.
	 */
	private void drawRingCircle(int centerX, int centerY, int radius, Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	/**
	 * The resource is decoded, scaled and recycled on every call, so nothing is cached between
	 * frames. The icon is drawn centered on the given point.
	 */
	private void drawIcon(int resid, float centerX, float centerY, Canvas canvas){
		final Paint paint = new Paint();
		Bitmap icon = decodeBitmap(resid);
		icon = scaleBitmap(icon);

		final int width = icon.getWidth();
		final int height = icon.getHeight();
		float startX =  centerX - width / 2;
		float startY = centerY - height / 2;
		if(icon != null){
			canvas.drawBitmap(icon, startX, startY, paint);
			icon.recycle();
		}
	}

	/**
	 * The stroke width of 15 sets the size of the drawn point.
	 */
	private void drawDot(int centerX, int centerY, Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(0xFFFF6666);
		paint.setStrokeWidth(15);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPoint(centerX, centerY,paint);
	}

	/**
	 *绘制图片
	 */
	private void drawBitmapAt(Bitmap bitmap, int x, int y, Canvas canvas){
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, x, y, paint);
		if(bitmap != null){
			bitmap.recycle();
		}
	}

	/**
	 * The bitmap is scaled to 70% on both axes with filtering, so 40x40 becomes 28x28. The source
	 * is recycled, so callers must not use it afterwards.
	 */
	private Bitmap scaleBitmap(Bitmap src){
		Matrix m = new Matrix();
		m.postScale(0.7f, 0.7f);
		Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if(src != null){
			src.recycle();
		}
		return out;
	}

	/**
	 * The resource must be a BitmapDrawable, otherwise the cast throws ClassCastException.
	 */
	private Bitmap loadBitmapDrawable(int resid){
		return ((BitmapDrawable) getResources().getDrawable(resid)).getBitmap();
	}

	private Bitmap decodeBitmap(int resid){
		return BitmapFactory.decodeResource(getContext().getResources(), resid);
	}

	/**
	 * Both getters return the live references that this view draws and changes.
	 */
	public List<DateItem> getWeekItem(){
		return weekItems;
	}

	public Map<Integer, List<DateItem>> getMonthItems(){
		return monthItems;
	}

	/**
	 * Called only for taps on today or on a day with a record.
	 */
	public interface OnDateItemClickListener{
		public void onDateItemClick(DateItem item);
	}
}
