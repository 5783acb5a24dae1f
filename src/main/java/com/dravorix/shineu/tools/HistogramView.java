/*
 * Draws a bar chart on an Android view from three lists held by the instance: xlist sets the
 * column width, ylist sets the vertical scale and axis labels, and params gives each bar's date
 * and value. onDraw draws the axes first and then the bars over them. updatedraw shifts params by
 * one item in either direction and invalidates the view, so the next onDraw shows the new data.
 * The lists are kept by reference, so changes the caller makes to them also show on the next
 * redraw.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.dravorix.shineu.bean.MydataItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistogramView extends View {

	private List<Integer> xlist;
	private List<Integer> ylist;
	private List<MydataItem> params;

	private Paint paint;
	private Paint paint_2;

	private Paint paintDateText;
	private Paint paintYText;
	Paint paintValueText;

	private final String DATECOLOR="#66CCFF";

	private final int DATETEXTSIZE=30;

	private final int DATETEXTWidth=1;

	private final String YTEXTCOLOR="#66CCFF";

	private final int YTEXTSIZE=30;

	private final int YTEXTWidth=2;

	private final String VALUETEXTCOLOR="#000000";

	private final int VALUETEXTSIZE=20;

	private final int VALUETEXTWidth=2;

	final int paramColor = 0xBBE1F0;

	/**
	 * Bar stroke width in pixels. Half of it is subtracted from each bar's x, so date and value
	 * text start left of the bar's centre.
	 */
	private int viewWidth = 30;

	private int textSize=20;

	/**
	 * Left margin kept for the y labels; the y axis is drawn at this x.
	 */
	private int XSpac=70;

	/**
	 * Bottom margin kept for the date labels; the x axis is drawn this far above the bottom edge.
	 */
	private int YSpac=70;



	/**
	 * 构造方法，需传入X轴、Y轴刻度数据和柱形数据
	 *
	 * @param context
	 * @param xlist
	 * @param ylist
	 * @param params
	 */
	public HistogramView(Context context, List<Integer> xlist, List<Integer> ylist, List<MydataItem> params) {
		super(context);
		this.xlist = xlist;
		this.ylist = ylist;
		this.params = params;
		initwedget();

	}



	@Override
	protected void onDraw(Canvas canvas) {
		drawXY(canvas);
		drawHistogram(canvas);
		super.onDraw(canvas);

	}

	/***
	 * 绘制柱形图
	 *
	 * @param canvas
	 */
	private void drawHistogram(Canvas canvas) {
		// The row height divides in int arithmetic before widening to float; e.g. height 570,
		// YSpac 70 and 5 labels give 100. Xoffset works the same way across the width.
		float Yoffset = ((getHeight() - YSpac) / ylist.size());//getHeight() 设定view的高度 不是画布的高度
		float Xoffset = ((getWidth() - XSpac) / xlist.size());
		// Fewer than two xlist entries throws, because the next line reads the first two.
		if (xlist.size() < 2) {
			throw new IllegalArgumentException("the params argument is <2");
		}
		// 测量的日期间隔
		float f = xlist.get(1) - xlist.get(0);

		if (params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				paint.setColor(Color.parseColor("#B8E0F1"));
				// 计算数据
				float param = params.get(i).getValue();
				Log.d("xiaoyou", param+"pram");
				// The last y label is the top of the scale, reached (ylist.size()-1) rows above
				// the x axis. The result is a y measured down from the view's top.
				float histigramHight = getHeight()
						- Arithmetic.div(param , ylist.get(ylist.size() - 1) , 5)
						* ((ylist.size() - 1) * Yoffset) - YSpac;
				Log.d("xiaoyou",  (param/((float) ylist.get(ylist.size() - 1)) * (getHeight() - YSpac))+"");
				Log.d("xiaoyou","hight" + histigramHight);

				// 画直线
				canvas.drawLine(XSpac+(i + 1) * Xoffset, getHeight() - YSpac - 2,
						XSpac+(i + 1)  * Xoffset, histigramHight, paint);

				Date currentDate = params.get(i).getDate();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String curDate = format.format(currentDate);
				curDate= convertChar2ChineseChar2(curDate);
				canvas.drawText(curDate + "",
						XSpac+(i+1) * (Xoffset)-Arithmetic.div(viewWidth, 2f,5), getHeight() - textSize,
						paintDateText);
				// Values above 180 are cut to whole numbers, e.g. 200.7 shows as 200. Smaller
				// values keep their decimals, e.g. 36.5 stays 36.5.
				if (params.get(i).getValue() > 180) {
					canvas.drawText((int)(params.get(i).getValue())+ "",
							XSpac+(i + 1) * Xoffset-Arithmetic.div(viewWidth, 2f,5), histigramHight
									- textSize, paintValueText);
				} else {
					canvas.drawText(Float.toString(params.get(i).getValue()) + "",
							XSpac+(i + 1) * Xoffset-Arithmetic.div(viewWidth, 2f,5), histigramHight
									- textSize, paintValueText);
				}

			}
			// The second item's month, or the only item's. getMonth() is zero-based, hence +1.
			canvas.drawText((params.get(Math.min(1, params.size() - 1)).getDate().getMonth() + 1 + "月"),
					  0, this.getHeight() - textSize, paintDateText);
		}

	}

	/**
	 * 绘制X,Y轴
	 *
	 * @param canvas
	 */
	private void drawXY(Canvas canvas) {
		// 绘制横向直线
		canvas.drawLine(XSpac, getHeight() - YSpac, getWidth(), getHeight() - YSpac,
				paint_2);

		float Xoffset = ((getWidth() - XSpac) / xlist.size());

		float Yoffset = ((getHeight() - YSpac) / ylist.size());

		// 绘制刻度
		for (int i = 0; i < ylist.size(); i++) {
			// Ticks are a quarter column wide, one per y label, spaced Yoffset apart from the top
			// edge.
			canvas.drawLine(XSpac, Yoffset * i, XSpac+(Xoffset / 4), Yoffset * i, paint_2);

		}

		//绘制纵向直线
		canvas.drawLine(XSpac, getHeight() - YSpac, XSpac, 0, paint_2);

		// 绘制纵轴坐标值
		for (int i = 0; i < ylist.size(); i++) {
			// Label i sits i rows above the x axis, with its baseline lowered by a quarter of
			// YTEXTSIZE, which is 7.5 px.
			canvas.drawText(String.valueOf(ylist.get(i)) + "", 0, getHeight()
					- (i) * Yoffset - YSpac + Arithmetic.div(YTEXTSIZE, 4f,5), paintYText);
		}
	}

	/***
	 * 更新数据（折线方向）
	 *
	 * @param data
	 * @param direct
	 */
	public void updatedraw(MydataItem data, int direct) {
		// Both directions keep params the same size. Params must be non-empty and mutable, or set
		// and remove throw.
		switch (direct) {
		// Moves every item one slot later, dropping the last, then puts data first.
		case -1:
			for(int i=params.size()-1;i>0;i--){
				params.set(i,params.get(i-1));
			}
			params.set(0,data);
			invalidate();
			break;
		// Drops the first item and appends data at the end.
		case 1:
			params.remove(0);
			params.add(data);
			invalidate();
			break;
		// Any other direction leaves both the data and the view untouched.
		default:
			break;
		}

	}

	/***
	 * 初始化参数
	 */
	private void initwedget() {
		// paint draws the bars, and drawHistogram resets its colour for each bar. paint_2 draws
		// the axes and ticks. The three text paints take the size, width and colour constants
		// above.
		paint = new Paint();
		paint.setColor(Color.parseColor("#1D6BB5"));
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(viewWidth);

		paint_2 = new Paint();
		paint_2.setColor(Color.parseColor("#BABABA"));
		paint_2.setTypeface(Typeface.DEFAULT);
		paint_2.setAntiAlias(true);
		paint_2.setStrokeWidth(2);

		paintDateText= new Paint();
		paintDateText.setTypeface(Typeface.DEFAULT);
		paintDateText.setAntiAlias(true);
		paintDateText.setStrokeWidth(DATETEXTWidth);
		paintDateText.setTextSize(DATETEXTSIZE);
		paintDateText.setColor(Color.parseColor(DATECOLOR));

		paintYText= new Paint();
		paintYText.setTypeface(Typeface.DEFAULT);
		paintYText.setAntiAlias(true);
		paintYText.setStrokeWidth(YTEXTWidth);
		paintYText.setTextSize(YTEXTSIZE);
		paintYText.setColor(Color.parseColor(YTEXTCOLOR));

		paintValueText= new Paint();
		paintValueText.setTypeface(Typeface.DEFAULT);
		paintValueText.setAntiAlias(true);
		paintValueText.setStrokeWidth(VALUETEXTWidth);
		paintValueText.setTextSize(VALUETEXTSIZE);
		paintValueText.setColor(Color.parseColor(VALUETEXTCOLOR));


	}
	public void updataUI(){
		this.invalidate();

	}
	/**
	 * Expects a yyyy-MM-dd string and reads fixed character positions from it. Leading zeros are
	 * dropped from the month and day.
	 */
	public static String convertChar2ChineseChar2(String strDate){
		if (StringUtils.empty(strDate)){
			return "";
		}
		String Year =strDate.substring(2, 4);
		String Month = strDate.substring(5,7);
		if (Month.startsWith("0")){
			Month =strDate.substring(6,7);
		}
		String Day = strDate.substring(8,10);
		if (Day.startsWith("0")){
			Day =strDate.substring(9,10);
		}
		// The first day of the year shows as yy/M/d and the first of any other month as M/d. Every
		// other day shows as the day alone, e.g. day 05 becomes 5.
		if (Day.equals("1")&&Month.equals("1")){
			strDate =Year+"/"+Month+"/"+Day;
		}else if(Day.equals("1")){
			strDate=Month+"/"+Day;
		}else {
			strDate =Day;
		}
		return strDate;
	}

}
