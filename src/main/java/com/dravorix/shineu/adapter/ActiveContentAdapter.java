/*
 * Feeds a fixed list of prebuilt page views into a ViewPager, one page per day counted from a
 * start date saved in the "Setting" preferences. Each time a page is instantiated, initView labels
 * it with its day of month and wires two buttons that toggle a recipe guide and a sport guide.
 * Opening one guide collapses the other. Opening the recipe guide reads a JSON text file whose
 * number comes from getqingchanglist, which on first use stores a random day-to-file mapping in
 * the same preferences. notifyDataSetChanged and getItemPosition work together to force every page
 * to be rebuilt.
 */
package com.dravorix.shineu.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.managertoolforqingchang;
import com.dravorix.shineu.tools.randomlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveContentAdapter extends PagerAdapter implements View.OnClickListener{
	private Context mContext;
	private List<View> mListViews;
	private OnActiveClickListener onActiveClickListener;
	/**
	 * Parses the stored start day, which is expected as a four-digit year, month and day joined by
	 * hyphens.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * startday and showdate are recomputed on every initView call, so they hold values for the
	 * most recently initialized page only.
	 */
	private Date startday=null;
	private Date showdate=null;
	/**
	 * Set to the current primary page by setPrimaryItem.
	 */
	private View mView;
	/**
	 * Overwritten by each initView, so these refer to the buttons of the last page instantiated;
	 * the click handlers work through captured locals instead.
	 */
	private LinearLayout btn_recipe,btn_sport;
	
	/**
	 * Number of pending getItemPosition calls that must still return POSITION_NONE;
	 * notifyDataSetChanged sets it to the page count.
	 */
	private int mChildCount = 0;
	
	/**
	 * Read once when the adapter is created; screenHeight sizes an opened guide.
	 */
	int screenWidth=MyApplication.getScreenWidth();
	int screenHeight=MyApplication.getScreenHeight();
	
	/**
	 * These flags belong to the adapter, not to a page, so each click first reads them from the
	 * height of its own page's guide.
	 */
	private boolean recipeBtnState = false;//食谱按钮状态，true为展开
	private boolean sportBtnState = false;//运动按钮状态，true为展开
	/**
	 * The views in mListViews are the pages themselves and are reused on every instantiation
	 * rather than inflated anew.
	 */
	public ActiveContentAdapter(Context mContext, List<View> mListViews,OnActiveClickListener activeListener) {
		this.mContext = mContext;
		this.mListViews = mListViews;
		this.onActiveClickListener = activeListener;
	}

	/**
	 * Callback invoked at the start of each pager update, before pages are added or removed.
	 */
	public interface OnActiveClickListener{
		public void setBtnText();
	}

	@Override
	public void startUpdate(View container) {
		// Runs on every update pass the ViewPager begins, so setBtnText may be called many times
		// while the user swipes.
		onActiveClickListener.setBtnText();
		super.startUpdate(container);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.d("viewpager adapter instantiateItem!!!!");
		// A view can have only one parent, so a page still attached to a container from an earlier
		// pass is detached first; otherwise addView would throw.
		View view = mListViews.get(position);
		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		container.addView(mListViews.get(position));
		// Labels and listeners are rebound each time the page comes back, so the date and guide
		// content follow the current position.
		initView(mListViews.get(position),position);
		return mListViews.get(position); 
		
	}

	@Override
	public int getCount() {
		return mListViews.size(); 
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);  
	}
	
	@Override
    public int getItemPosition(Object object) {
        // Example: with three pages, notifyDataSetChanged sets mChildCount to 3. The next three
        // calls return POSITION_NONE and count it down to 0, so the pager destroys and
        // re-instantiates each page. After that the default result is used.
        int index = POSITION_NONE;   
        if (mChildCount > 0) {   //当需要更新时
            mChildCount--;   
            index = POSITION_NONE;  // 很重要
        } else {   
            index = super.getItemPosition(object);   
        }   
        return index;   
    }  
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, since instantiateItem returns the view itself.
		return view ==  object;   
	}
	
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		mView = (View) object;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Set before super so the getItemPosition calls triggered by the refresh already see the
		// count.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	
	private void initView(View contentview,final int position){
		
		Logger.d("init active content position:"+position);
		 
		// The ids are looked up on this page's view, so each page gets its own pair of listeners.
		btn_recipe = (LinearLayout)contentview.findViewById(R.id.pursugmainbtn1);
		btn_sport = (LinearLayout)contentview.findViewById(R.id.pursugmainbtn2);
		
		final TextView breakfastBefore = (TextView)contentview.findViewById(R.id.pursugzaocanqiantv);//早餐前
		final TextView breakfast = (TextView)contentview.findViewById(R.id.pursugzaocantv);//早餐
		final TextView breakfastAfter2 = (TextView)contentview.findViewById(R.id.pursugzaocanqiantwohourtv);//早餐后两小时
		final TextView lunch = (TextView)contentview.findViewById(R.id.pursugwucantv);//午餐
		final TextView lunchAfter1 = (TextView)contentview.findViewById(R.id.pursugwucanaferonetv);//午餐后一小时
		final TextView lunchAfter2 = (TextView)contentview.findViewById(R.id.pursugwucanafertwotv);//午餐后两小时
		final TextView dinner = (TextView)contentview.findViewById(R.id.pursugwancantv);//晚餐
		final TextView dinnerAfter1 = (TextView)contentview.findViewById(R.id.pursugwancanafteronetv);//晚餐后一小时
		final TextView sleepBefore3 = (TextView)contentview.findViewById(R.id.pursugsuiqiantv);//睡前
		final TextView drinkWater = (TextView)contentview.findViewById(R.id.pursugheshuitv);//喝水
		
		

		//取出开始日期并且解析
		SharedPreferences sp2 = mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// An empty or malformed value fails to parse; the exception is only printed, and startday
		// keeps whatever it held before.
		String startdateString = sp2.getString("qingchangstartday", "");
		try {
			startday = mDateFormat.parse(startdateString);
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}
		// Each page lies position whole days after the start: position 2 adds 2*86,400,000 =
		// 172,800,000 ms.
		showdate = new Date(startday.getTime()+position*24*60*60*1000);
		
		TextView tangtagtv = (TextView) contentview.findViewById(R.id.tangtag);
		// getDate returns only the day of the month, so the labels show a day number that restarts
		// at 1 when a month ends.
		tangtagtv.setText(showdate.getDate()+"日食谱建议");
		TextView yundongtagtv = (TextView) contentview.findViewById(R.id.yundongtag);
		yundongtagtv.setText(showdate.getDate()+"日运动准备" );

		final ScrollView recipeGudieScroll = (ScrollView) contentview.findViewById(R.id.pursugmainscrollView1);
		final ImageView recipeGuideArrow = (ImageView)contentview.findViewById(R.id.recipe_guide_arrow);
		// 运动指导滑动视图及箭头
		final ImageView sportGuideArrow = (ImageView)contentview.findViewById(R.id.sport_guide_arrow);
		final ScrollView sportGuideScroll = (ScrollView) contentview.findViewById(R.id.pursugmainscrollView2);
		
		// 食谱按钮点击监听
		btn_recipe.setOnClickListener(new View.OnClickListener() {
			// Captured once per listener; the handler mutates and reapplies this same params
			// object.
			final android.view.ViewGroup.LayoutParams recipeGuideLayoutParams = recipeGudieScroll.getLayoutParams();
			@Override
			public void onClick(View v) {
				// The field is shared by all pages and may reflect another page, so the flag is
				// rederived from this page's guide height.
				recipeBtnState = recipeGuideLayoutParams.height > 0;
				if(!recipeBtnState){
					// The guide opens at half the screen height, for example 960 pixels on a
					// 1920-pixel-tall screen.
					recipeGuideLayoutParams.height = (int)(screenHeight*0.5);
	                // 重新设置布局参数
					recipeGudieScroll.setLayoutParams(recipeGuideLayoutParams);
					sportGuideScroll.getLayoutParams().height = 0;
					sportGuideScroll.setLayoutParams(sportGuideScroll.getLayoutParams());
					sportGuideArrow.setImageResource(R.drawable.pursugmainlefticon2);
					sportBtnState = false;
					recipeGuideArrow.setImageResource(R.drawable.down_arrow1);
					recipeBtnState = true;
					
					//以下为填充食谱guide数据
					try{
						Date currentDate = new Date();
						// Date.getMonth is zero-based, so adding 1 gives 1 to 12, the keys used by
						// the month-dependent entries below.
						int currentMonth = currentDate.getMonth()+1;
						
					// position+1 is the one-based day. getqingchanglist maps it to a file number,
					// and the same number names the "day" key inside that file.
					String filename = "data/qingchangtxt"+getqingchanglist(position+1)+".txt";
					// The file is read and parsed again on every opening of the guide; nothing is
					// cached.
					String jsonstg = managertoolforqingchang.loadTextFile(filename,mContext);
						JSONObject daysjb = new JSONObject(jsonstg);
						JSONObject dayjb = daysjb.getJSONObject("day"+getqingchanglist(position+1));
						String breakfastBeforecontext = dayjb.getString("breakfastBefore");
						JSONArray breakfastja = dayjb.getJSONArray("breakfast");
						// Breakfast uses only the first array entry, joining mainMenu, title and
						// use with newlines; lunch and dinner below join their first two entries.
						String breakfastcontext = breakfastja.getJSONObject(0).getString("mainMenu")+"\n"+
																			breakfastja.getJSONObject(0).getString("title")+"\n"+
																			breakfastja.getJSONObject(0).getString("use");
						
						JSONArray breakFastAfter2Array = dayjb.getJSONArray("breakfastAfter2");
						// breakfastAfter2, lunchAfter1 and dinnerAfter1 each hold an object keyed
						// by month number, so their text changes with the current month.
						String breakfastAfter2context = breakFastAfter2Array.getJSONObject(0).getString(String.valueOf(currentMonth));
						
						JSONArray lunchja = dayjb.getJSONArray("lunch");
						String lunchcontext = lunchja.getJSONObject(0).getString("mainMenu")+"\n"+
																		lunchja.getJSONObject(0).getString("title")+"\n"+
																		lunchja.getJSONObject(0).getString("use")+"\n"+
																		lunchja.getJSONObject(1).getString("mainMenu")+"\n"+
																		lunchja.getJSONObject(1).getString("title")+"\n"+
																		lunchja.getJSONObject(1).getString("use");
						
						JSONArray lunchAfter1Array = dayjb.getJSONArray("lunchAfter1");
						String lunchAfter1context = lunchAfter1Array.getJSONObject(0).getString(String.valueOf(currentMonth));
						
						String lunchAfter2context = dayjb.getString("lunchAfter2");
						
						JSONArray dinnerja = dayjb.getJSONArray("dinner");
						String dinnercontext = dinnerja.getJSONObject(0).getString("mainMenu")+"\n"+
																		dinnerja.getJSONObject(0).getString("title")+"\n"+
																		dinnerja.getJSONObject(0).getString("use")+"\n"+
																		dinnerja.getJSONObject(1).getString("mainMenu")+"\n"+
																		dinnerja.getJSONObject(1).getString("title")+"\n"+
																		dinnerja.getJSONObject(1).getString("use");
						
						JSONArray dinnerAfter1Array = dayjb.getJSONArray("dinnerAfter1");
						String dinnerAfter1context = dinnerAfter1Array.getJSONObject(0).getString(String.valueOf(currentMonth));
						
						String sleepBefore3context = dayjb.getString("sleepBefore3");
						
						String drinkWatercontext = dayjb.getString("drinkWater");
						
					
						// All ten values are parsed before any text is set, so a missing file or
						// key leaves every field as it was rather than half filled.
						breakfastBefore.setText(breakfastBeforecontext);
						breakfast.setText(breakfastcontext);
						breakfastAfter2.setText(breakfastAfter2context);
						lunch.setText(lunchcontext);
						lunchAfter1.setText(lunchAfter1context);
						lunchAfter2.setText(lunchAfter2context);
						dinner.setText(dinnercontext);
						dinnerAfter1.setText(dinnerAfter1context);
						sleepBefore3.setText(sleepBefore3context);
						drinkWater.setText(drinkWatercontext);
						
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				}
				else{
					// Collapsing touches only this guide; the sport guide is left as it is.
					recipeGuideLayoutParams.height = 0;
					recipeGudieScroll.setLayoutParams(recipeGuideLayoutParams);
					recipeGuideArrow.setImageResource(R.drawable.pursugmainlefticon1);
					recipeBtnState = false;
				}
			}
		});
		
		// 运动按钮点击监听
		btn_sport.setOnClickListener(new View.OnClickListener() {
					// Follows the same pattern as the recipe listener but loads no content;
					// opening collapses the recipe guide first.
					final android.view.ViewGroup.LayoutParams sportGuideLayoutParams = sportGuideScroll.getLayoutParams();
					
					@Override
					public void onClick(View v) {
						sportBtnState = sportGuideLayoutParams.height > 0;
						if(!sportBtnState){
							// Mutates the recipe guide's current params in place and reapplies
							// them so the layout change takes effect.
							recipeGudieScroll.getLayoutParams().height = 0;
							recipeGudieScroll.setLayoutParams(recipeGudieScroll.getLayoutParams());
							recipeGuideArrow.setImageResource(R.drawable.pursugmainlefticon1);
							recipeBtnState = false;
							sportGuideLayoutParams.height = (int)(screenHeight*0.5);
							sportGuideScroll.setLayoutParams(sportGuideLayoutParams);
							sportGuideArrow.setImageResource(R.drawable.down_arrow2);
							sportBtnState = true;
							
						}
						else{
							sportGuideLayoutParams.height = 0;
							sportGuideScroll.setLayoutParams(sportGuideLayoutParams);
							sportGuideArrow.setImageResource(R.drawable.pursugmainlefticon2);
							sportBtnState = false;
						}
					}});
		
		
		
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	/**
	 * 检查是否已经有了清场計劃list，没有则随机建立一个并写入本地缓存，然后再读取
	 */
	private int getqingchanglist(int whichday){
		int qingchanglistinteger = 1;//初始值为1
		
		SharedPreferences sp = mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		boolean hasqingchanglist = sp.getBoolean("hasqingchanglist", false);
		
		// On the first call, list[1] to list[N] are stored under "qingchang1" to "qingchangN" for
		// N pages; list[0] is not stored.
		if(!hasqingchanglist){
			int[] list = randomlist.getrandomlist();
			for(int i=1;i<=mListViews.size();i++){
				// commit writes synchronously, so the read below sees the values just stored.
				mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("qingchang"+i, list[i]).commit();
			}
			mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("hasqingchanglist", true).commit();
			
			// A day with no stored entry reads as file 1.
			return sp.getInt("qingchang"+(whichday),1);
		}
		else{
			// Later calls only read the stored mapping, so each day keeps the same file for as
			// long as the stored flag stays set.
			qingchanglistinteger = sp.getInt("qingchang"+(whichday),1);
			return qingchanglistinteger;
		}
		
	
	}
	
}
