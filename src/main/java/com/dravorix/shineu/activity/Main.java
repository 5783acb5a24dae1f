/*
 * Hosts the app's three bottom tabs. Each tab is backed by a fragment in R.id.content that is
 * created on first use and then hidden or shown, never replaced, so it keeps its view state while
 * another tab is visible. A tap goes from onClick to dealBtnPress. That method begins one
 * transaction, hides every existing fragment through hideFragment, marks the chosen tab selected,
 * restyles the title, icons and text colours, then adds or shows the target fragment and commits.
 * onCreate also starts a data request with the stored token. The isFromHealthResult extra makes
 * onResume switch to the my-data tab, and two back presses within 2.5 seconds close every
 * activity.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.httpaction.HttpHelper;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;

public class Main extends FragmentActivity implements View.OnClickListener{
	
	private View health_manager_layout,mydata_layout,more_layout;
	private ImageView health_manager_icon,mydata_icon,more_icon,titleBack;
	private TextView health_manager_txt,mydata_txt,more_txt,titleName;
	/**
	 * Each fragment stays null until its tab is first opened; the tab code tests for null to
	 * choose between adding and showing it.
	 */
	private HealthManagerFragment health_fra;
	private MydataFragment mydata_fra;
	private MoreFragment more_fra;
	Intent intent;
	/**
	 * Set from the isFromHealthResult extra and cleared by onResume once it has switched to the
	 * my-data tab, so only one resume per intent acts on it.
	 */
	private boolean myDataFlag;
	
	private FragmentManager fragmentManager;
	/**
	 * Shared by dealBtnPress, hideFragment and onResume: each caller begins a fresh transaction
	 * here, hideFragment queues hides onto it, and the caller commits it.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Holds the three tab layouts in the order initBtn assigns them; setBtnPressed walks it to
	 * select one entry and deselect the rest.
	 */
	private View[] btnGroup= new View[3];
	
	/**
	 * Works with lastPressBackTime for the double-back exit in onKeyDown; it stays true after the
	 * first press, so only the time gap decides later presses.
	 */
	private boolean backPressed=false;
	private long lastPressBackTime=0;
	private MyApplication myApplication;
	private String token,name,date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("Main oncreate come in!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getIntentData();
		fragmentManager=getSupportFragmentManager();
		fragmentTransaction=fragmentManager.beginTransaction();
		initBtn();
		
		myApplication = MyApplication.getInstance();
		// The token comes from the Setting preferences and is an empty string if none was stored;
		// name is a private application property.
		token = this.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user.token","");
		name = myApplication.getPrivateProperty("user.weixin.nickname");
		date = HttpHelper.formatTimeToDate(System.currentTimeMillis());
		// Starts a data request as soon as the activity is created, dated with today's date as
		// formatted by HttpHelper.
		HttpHelper.requestAllMyData(myApplication, name, token, 30, date, 2);
	}

	private void getIntentData()
	{
		intent=getIntent();
		myDataFlag=intent.getBooleanExtra("isFromHealthResult", false);
	}
	
	/**
	 * Writes nothing into outState and skips the superclass call, so no fragment or view state is
	 * saved for the system to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity already exists here, so only the flag is refreshed; onResume, which
		// follows, performs the tab switch.
		myDataFlag=intent.getBooleanExtra("isFromHealthResult", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(myDataFlag)
		{
			// Restyles the tabs and shows the my-data fragment the same way as the my-data branch
			// of dealBtnPress, but leaves the btnGroup selection states unchanged.
			fragmentTransaction=fragmentManager.beginTransaction();
			hideFragment();
			titleName.setText("我的数据");
			this.getBaseContext().getResources();
			health_manager_icon.setImageResource(R.drawable.health_manager_icon);
			Resources resource=this.getBaseContext().getResources();
			health_manager_txt.setTextColor(resource.getColorStateList(R.color.textcolor));
			mydata_icon.setImageResource(R.drawable.mydata_icon_click);
			mydata_txt.setTextColor(resource.getColorStateList(R.color.txt_color_blue));
			more_icon.setImageResource(R.drawable.more_icon);
			more_txt.setTextColor(resource.getColorStateList(R.color.textcolor));	
			Logger.d("click health manager!");
			if(mydata_fra==null)
			{
				Logger.d("Create mydata fra!");
				mydata_fra=new MydataFragment();
				fragmentTransaction.add(R.id.content, mydata_fra);
			}
			else
			{
				Logger.d("Show mydata_fra!");
				fragmentTransaction.show(mydata_fra);
			}
			fragmentTransaction.commit();
			// Clearing the flag stops later resumes, such as returning from another activity, from
			// forcing the my-data tab again.
			myDataFlag=false;
		}
		
	}
	
	private void initBtn()
	{
		Logger.d("main initBtn!");
		titleBack=(ImageView)findViewById(R.id.app_head_back);
		// The header back icon is hidden on this top-level screen; its clicks still reach onClick
		// but match no case.
		titleBack.setVisibility(View.INVISIBLE);
		titleName=(TextView)findViewById(R.id.app_head_title);
		titleBack.setOnClickListener(this);
		titleName.setText("健康管理");
		
		health_manager_layout=findViewById(R.id.health_manager_layout);
		mydata_layout=findViewById(R.id.mydata_layout);
		more_layout=findViewById(R.id.more_layout);
		
		health_manager_layout.setOnClickListener(this);
		mydata_layout.setOnClickListener(this);
		more_layout.setOnClickListener(this);
		
		health_manager_icon=(ImageView)findViewById(R.id.health_manager_icon);
		health_manager_txt=(TextView)findViewById(R.id.health_manager_txt);
		mydata_icon=(ImageView)findViewById(R.id.mydata_icon);
		mydata_txt=(TextView)findViewById(R.id.mydata_txt);
		more_icon=(ImageView)findViewById(R.id.more_icon);
		more_txt=(TextView)findViewById(R.id.more_txt);
		
		btnGroup[0]=health_manager_layout;
		btnGroup[1]=mydata_layout;
		btnGroup[2]=more_layout;
		// Opens the health tab at start; this first call creates and adds health_fra.
		dealBtnPress(health_manager_layout);
	}
	
	
	private void dealBtnPress(View v)
	{
		Resources resource;
		this.getBaseContext().getResources();
		// A fresh transaction is needed on each tap because a committed one cannot be reused;
		// hiding all fragments first leaves only the chosen one visible after the commit.
		fragmentTransaction=fragmentManager.beginTransaction();
		hideFragment();
		setBtnPressed(v);
		switch(v.getId())
		{
		case R.id.health_manager_layout:
			titleName.setText("健康管理");
			// The chosen tab gets its click icon and blue text, while the other two get their
			// plain icon and the default text colour.
			health_manager_icon.setImageResource(R.drawable.home_icon_click);
			resource=this.getBaseContext().getResources();
			health_manager_txt.setTextColor(resource.getColorStateList(R.color.txt_color_blue));
			mydata_icon.setImageResource(R.drawable.mydata_icon);
			mydata_txt.setTextColor(resource.getColorStateList(R.color.textcolor));
			more_icon.setImageResource(R.drawable.more_icon);
			more_txt.setTextColor(resource.getColorStateList(R.color.textcolor));	
			Logger.d("click health manager!");
			if(health_fra==null)
			{
				Logger.d("Create health_fra!");
				health_fra=new HealthManagerFragment();
				fragmentTransaction.add(R.id.content, health_fra);
			}
			else
			{
				Logger.d("Show health_fra!");
				fragmentTransaction.show(health_fra);
			}
			break;
			
		case R.id.mydata_layout:
			Logger.d("click mydata");
			titleName.setText("我的数据");
			health_manager_icon.setImageResource(R.drawable.health_manager_icon);
			resource=this.getBaseContext().getResources();
			health_manager_txt.setTextColor(resource.getColorStateList(R.color.textcolor));
			mydata_icon.setImageResource(R.drawable.mydata_icon_click);
			mydata_txt.setTextColor(resource.getColorStateList(R.color.txt_color_blue));
			more_icon.setImageResource(R.drawable.more_icon);
			more_txt.setTextColor(resource.getColorStateList(R.color.textcolor));

			Logger.d("click mydata!");
			
			if(mydata_fra==null)
			{
				Logger.d("Create mydata fra!");
				mydata_fra=new MydataFragment();
				fragmentTransaction.add(R.id.content, mydata_fra);
			}
			else
			{
				Logger.d("Show mydata!");
				fragmentTransaction.show(mydata_fra);
			}
			break;
			
		case R.id.more_layout:
			Logger.d("click more");
			titleName.setText("更多");
			health_manager_icon.setImageResource(R.drawable.health_manager_icon);
			resource=this.getBaseContext().getResources();
			health_manager_txt.setTextColor(resource.getColorStateList(R.color.textcolor));
			mydata_icon.setImageResource(R.drawable.mydata_icon);
			mydata_txt.setTextColor(resource.getColorStateList(R.color.textcolor));
			more_icon.setImageResource(R.drawable.more_icon_click);
			more_txt.setTextColor(resource.getColorStateList(R.color.txt_color_blue));
			if(more_fra==null)
			{
				Logger.d("Create more_fra!");
				more_fra=new MoreFragment();
				fragmentTransaction.add(R.id.content, more_fra);
			}
			else
			{
				Logger.d("Show more_fra!");
				fragmentTransaction.show(more_fra);
			}
			break;
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * Only queues hide operations on fragmentTransaction. The caller must have begun that
	 * transaction and must commit it.
	 */
	private void hideFragment()
	{
		// The null checks skip tabs that were never opened, whose fragments do not exist yet.
		if(health_fra!=null)
		{
			fragmentTransaction.hide(health_fra);
		}
		if(more_fra!=null)
		{
			fragmentTransaction.hide(more_fra);
		}
		if(mydata_fra!=null)
		{
			fragmentTransaction.hide(mydata_fra);
		}
	}
	
	private void setBtnPressed( View view)
	{
		int len=btnGroup.length;
		if(len>0)
		{
			for(int i=0;i<len;i++)
			{
				// View does not override equals, so this matches the tapped layout by reference.
				if(btnGroup[i].equals(view))
				{
					btnGroup[i].setSelected(true);
				}
				else
				{
					btnGroup[i].setSelected(false);
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// All three tab ids take the same path; any other id, such as the header back icon, is
		// ignored.
		switch(v.getId())
		{
		case R.id.health_manager_layout:
			dealBtnPress(v);
			break;
		case R.id.mydata_layout:
			dealBtnPress(v);
			break;
		case R.id.more_layout:
			dealBtnPress(v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts, so auto-repeat cannot trigger the exit.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			// a second back press within 2.5 seconds quits the app
			if (backPressed && currentTime - lastPressBackTime < 2500) {
				// Example: presses at 0 ms and 1800 ms quit; presses at 0 ms and 3000 ms show the
				// toast again and restart the window from 3000 ms.
				ActivityCollector.finishAll();
				this.finish();
			} else {
				this.lastPressBackTime = currentTime;
				ShowToast.shortToast(this,
						getResources().getString(R.string.quit));
				this.backPressed = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else
			return super.onKeyDown(keyCode, event);
		// Back presses are consumed, so the default finish never runs; MENU returns false as
		// unhandled and other keys go to the superclass.
		return true;
	}

}
