/*
 * Feeds a ViewPager from a fixed list of page views, one per day counted from a start date kept in
 * shared preferences. Each time a page is instantiated it is attached to the container and
 * initView binds it: it labels the page with its day of month, styles four text blocks, collapses
 * three scroll panels and wires three buttons that open at most one panel at a time. Opening the
 * first panel loads that day's dinner text from a JSON file chosen by a menu order that
 * getrichanglist stores once in the same preferences. notifyDataSetChanged and getItemPosition
 * together force every page to be rebuilt, and startUpdate calls the listener before each update
 * pass.
 */
package com.dravorix.shineu.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.MyStyleSpan;
import com.dravorix.shineu.tools.managertoolforqingchang;
import com.dravorix.shineu.tools.randomlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyActiveAdapter extends PagerAdapter implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Callback the adapter invokes from startUpdate, before the pager begins each round of page
	 * changes.
	 */
	public  interface OnActiveClickListener{
		void setBtnText();
	}
	private OnActiveClickListener onActiveClickListener;

	private Context mContext;
	private List<View> mListViews;
	/**
	 * Number of pages still to be reported as POSITION_NONE after the last notifyDataSetChanged;
	 * set to getCount there and counted down in getItemPosition.
	 */
	private int mChildCount = 0;
	private LinearLayout btn1;
	private LinearLayout btn2;
	private LinearLayout btn3;
	private TextView tangzhishucontext1;
	private TextView tangzhishucontext2;
	private TextView tangzhishucontext4;
	private TextView tangzhishucontext5;
	private final int defaultHeight = 700;
	private boolean onclickbtn1 = false;
	private boolean onclickbtn2 = false;
	private boolean onclickbtn3 = false;
	/**
	 * startday and showdate are overwritten on each initView call; the click handlers use the
	 * position captured there, not these fields.
	 */
	private Date startday = null;
	private Date endday = null;
	private Date showdate = null;
	private	Date curDate = null;
	private final String btncontext1 = "测测我的身体指标";
	private final String btncontext2 = "完成健康管理";
	/**
	 * Parses the start date kept under dailyhealthstartday, which must be in this year-month-day
	 * form.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String flag = "richang";

	/**
	 * Read once when the adapter is built; an open panel takes 40% of this height.
	 */
	int screenWidth = MyApplication.getScreenWidth();
	int screenHeight = MyApplication.getScreenHeight();

	public DailyActiveAdapter(Context context, List<View> listViews,OnActiveClickListener listener) {
		mContext = context;
		mListViews = listViews;
		this.onActiveClickListener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);

		// Each page is the same View object every time, so it is detached from any earlier parent
		// first; adding a view that still has a parent makes addView throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		container.addView(mListViews.get(position));

		// Runs on every instantiation and rebinds the btn and tangzhishucontext fields to this
		// page. Those fields and the onclickbtn flags are shared by all pages; a click reads its
		// flag from its own page's panel.
		initView(mListViews.get(position),position);
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	/**
	 * Detaches the page only; the View stays in mListViews so instantiateItem can add it again
	 * later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	// After notifyDataSetChanged, report every page as changed once so it gets rebuilt
	@Override
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}

		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so identity matches the object instantiateItem returned.
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// With three pages, the next three getItemPosition calls return POSITION_NONE so the pager
		// destroys and re-instantiates each one; later calls fall back to the default.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public void startUpdate(View container) {
		// Called before the superclass so the host can refresh its button text at the start of
		// each update pass; a null listener given to the constructor makes this throw.
		onActiveClickListener.setBtnText();
		super.startUpdate(container);
	}

	/**
	 * Binds one page. The final locals captured by the click handlers are this page's own image
	 * views, scroll views and layout params, so each page's buttons open and close only its own
	 * panels even after the shared fields move to another page.
	 */
	private void initView(final View view, final int position) {
		final ImageView btn1ImageView = (ImageView) view.findViewById(R.id.pursugimg1);
		final ImageView btn2ImageView = (ImageView) view.findViewById(R.id.pursugimg2);
		final ImageView btn3ImageView = (ImageView) view.findViewById(R.id.pursugimg3);
		final ScrollView sv1 = (ScrollView) view.findViewById(R.id.pursugmainscrollView1);
		final ScrollView sv2 = (ScrollView) view.findViewById(R.id.pursugmainscrollView2);
		final ScrollView sv3 = (ScrollView) view.findViewById(R.id.pursugmainscrollView3);
		

		sv1.setOnTouchListener(this);
		sv2.setOnTouchListener(this);
		sv3.setOnTouchListener(this);

		btn1 = (LinearLayout) view.findViewById(R.id.pursugmainbtn1);
		btn2 = (LinearLayout) view.findViewById(R.id.pursugmainbtn2);
		btn3 = (LinearLayout) view.findViewById(R.id.pursugmainbtn3);

		tangzhishucontext1 = (TextView) view.findViewById(R.id.tangzhishucontext1);
		tangzhishucontext2 = (TextView) view.findViewById(R.id.tangzhishucontext2);
		tangzhishucontext4 = (TextView) view.findViewById(R.id.tangzhishucontext4);
		tangzhishucontext5 = (TextView) view.findViewById(R.id.tangzhishucontext5);

		// Each span covers the text's leading label, its length taken from the literal prefix,
		// which must match the start of the string resource for the span to line up.
		SpannableStringBuilder mSpannableStringBuilder1 = new SpannableStringBuilder(
				mContext.getString(R.string.tangzhishutiujiecontext1));
		mSpannableStringBuilder1.setSpan(
				new MyStyleSpan(Typeface.NORMAL),
				0,
				"升糖指数(Glycemic Index, GI)".length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tangzhishucontext1.setText(mSpannableStringBuilder1);

		SpannableStringBuilder mSpannableStringBuilder2 = new SpannableStringBuilder(
				mContext.getString(R.string.tangzhishutiujiecontext2));
		mSpannableStringBuilder2.setSpan( new MyStyleSpan(Typeface.NORMAL),
				0,
				"血糖负荷(GL)".length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tangzhishucontext2.setText(mSpannableStringBuilder2);

		SpannableStringBuilder mSpannableStringBuilder4 = new SpannableStringBuilder(
				mContext.getString(R.string.tangzhishutiujiecontext4));
		mSpannableStringBuilder4.setSpan(
				new MyStyleSpan(Typeface.NORMAL),
				0,
				"主食:".length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tangzhishucontext4.setText(mSpannableStringBuilder4);
		SpannableStringBuilder mSpannableStringBuilder5 = new SpannableStringBuilder(
				mContext.getString(R.string.tangzhishutiujiecontext5));
		mSpannableStringBuilder5.setSpan(
				new MyStyleSpan(Typeface.NORMAL),
				0,
				"糖类:".length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tangzhishucontext5.setText(mSpannableStringBuilder5);

		final TextView dinner;
		dinner = (TextView)view.findViewById(R.id.richangtv);

		// The handlers keep and mutate these same LayoutParams objects; every panel starts
		// collapsed at height 0 whenever the page is instantiated.
		final ViewGroup.LayoutParams lp1 = sv1.getLayoutParams();
		final ViewGroup.LayoutParams lp2 = sv2.getLayoutParams();
		final ViewGroup.LayoutParams lp3 = sv3.getLayoutParams();
		lp1.height = 0;
		lp2.height = 0;
		lp3.height = 0;
		sv1.setLayoutParams(lp1);
		sv2.setLayoutParams(lp2);
		sv3.setLayoutParams(lp3);

		final String startdateString = mContext
				.getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getString("dailyhealthstartday", "");
		try {
			startday = mDateFormat.parse(startdateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Page position counts days from the start: position 2 adds 2 × 86,400,000 ms, two days
		// later. The labels show only the day of month, so a page past a month end shows a small
		// number again.
		showdate = new Date(startday.getTime()
				+ position * 24 * 60 * 60 * 1000);
		((TextView) view.findViewById(R.id.tangzhishutag))
				.setText( showdate.getDate()
						+ "日食谱建议");
		((TextView) view.findViewById(R.id.tangtag))
				.setText( showdate.getDate()
						+ "日食谱建议");
		((TextView) view.findViewById(R.id.yundongtag))
				.setText( showdate.getDate() + "日运动准备");

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e( "111111111111111111111");
				// Toggles this page's panel and clears the other flags, so at most one panel is
				// open. A second click on the same button closes it.
				onclickbtn1 = lp1.height == 0;
				onclickbtn2 = false;
				onclickbtn3 = false;

				if (onclickbtn1) {
					// With a screen height of 1920 pixels this opens the panel at 768 pixels.
					lp1.height = (int) ((float) screenHeight * 0.4);
					sv1.setLayoutParams(lp1);
					lp2.height = 0;
					sv2.setLayoutParams(lp2);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);

					// Only the opened button gets its down-arrow icon; the other two return to
					// their default icons.
					btn1ImageView.setImageResource(R.drawable.down_arrow1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);
					try {
						// whichday is position+1, so page 0 reads the first stored menu number; if
						// that is 3, the file is data/richangtxt3.txt and its data sits under key
						// day3.
						String filename = "data/richangtxt"+getrichanglist(position+1)+".txt";
						String jsonstg = managertoolforqingchang.loadTextFile(filename,
								mContext);

						final JSONObject daysjb = new JSONObject(jsonstg);

						final JSONArray dinnerja = daysjb.getJSONObject("day"+getrichanglist(position+1)).getJSONArray("dinner");
						// Expects at least two dinner entries, each with mainMenu, title and use,
						// joined into six newline-separated lines; a missing entry or key throws,
						// and the catch leaves the text as it was.
						String dinnercontext = dinnerja.getJSONObject(0).getString("mainMenu")+"\n"+dinnerja.getJSONObject(0).getString("title")+"\n"+dinnerja.getJSONObject(0).getString("use")
								+"\n"+dinnerja.getJSONObject(1).getString("mainMenu")+"\n"+ dinnerja.getJSONObject(1).getString("title")+"\n"+ dinnerja.getJSONObject(1).getString("use");
						Logger.e( "dinnerContext:"+dinnercontext);
						dinner.setText(dinnercontext);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp2.height = 0;
					sv2.setLayoutParams(lp2);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);

				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e("222222222222222222");
				// Same toggle as the first button but loads no text; its panel only grows and
				// shrinks.
				onclickbtn2 = lp2.height == 0;
				onclickbtn1 = false;
				onclickbtn3 = false;

				if (onclickbtn2) {
					lp2.height = (int) ((float) screenHeight * 0.4);
					sv2.setLayoutParams(lp2);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);

					btn2ImageView.setImageResource(R.drawable.down_arrow2);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);

				} else {
					lp2.height = 0;
					sv2.setLayoutParams(lp2);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);

					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);

				}
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e("3333333333333333333");
				onclickbtn3 = lp3.height == 0;
				onclickbtn1 = false;
				onclickbtn2 = false;
				if (onclickbtn3) {
					lp3.height = (int) ((float) (screenHeight) * 0.4);
					sv3.setLayoutParams(lp3);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp2.height = 0;
					sv2.setLayoutParams(lp2);

					btn3ImageView.setImageResource(R.drawable.down_arrow3);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);

				} else {
					lp2.height = 0;
					sv2.setLayoutParams(lp2);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);

				}
			}
		});
		// Replaces the btn3 listener set just above
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickbtn3 = lp3.height == 0;
				onclickbtn1 = false;
				onclickbtn2 = false;
				if (onclickbtn3) {
					lp3.height = (int) ((float) (screenHeight) * 0.4);
					sv3.setLayoutParams(lp3);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp2.height = 0;
					sv2.setLayoutParams(lp2);

					btn3ImageView.setImageResource(R.drawable.down_arrow3);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);

				} else {
					lp2.height = 0;
					sv2.setLayoutParams(lp2);
					lp1.height = 0;
					sv1.setLayoutParams(lp1);
					lp3.height = 0;
					sv3.setLayoutParams(lp3);
					btn1ImageView.setImageResource(R.drawable.pursugmainlefticon1);
					btn2ImageView.setImageResource(R.drawable.pursugmainlefticon2);
					btn3ImageView.setImageResource(R.drawable.pursugmainlefticon3);

				}
			}
		});

	}

	// Stores a random menu order for the seven days on first use and returns the menu number for the given day
	private int getrichanglist(int whichday){
		boolean hasrichanglist = mContext
				.getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getBoolean("hasrichanglist", false);

		if (!hasrichanglist) {
			// The loop reads indexes 1 to 7, so the array must hold at least eight entries; index
			// 0 is never stored.
			final int[] list = randomlist.getrandomlist();

			for (int i = 1; i <= 7; i++) {
				// Stored under flag plus the day number, richang1 to richang7, each with its own
				// commit.
				mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
						.putInt(flag + i, list[i]).commit();
			}
			// Set only after all seven values are written, so later calls reuse the same order
			// instead of drawing a new one.
			mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
					.putBoolean("hasrichanglist", true).commit();
			// Returns 1 when the key is absent, e.g. for whichday above 7.
			return mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt(flag+whichday,
					1);
		}else{
			return mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt(flag+whichday,
					1);
		}
	}

	/**
	 * The adapter's own click callback does nothing; the buttons use the anonymous listeners set
	 * in initView.
	 */
	@Override
	public void onClick(View arg0) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the scroll views still handle their own
		// scrolling.
		return false;
	}
}
