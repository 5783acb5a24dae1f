/*
 * Shows two entry tiles and sends each tap to one of two screens, choosing by a boolean flag in
 * the "Setting" preferences. When that tile's flag is set, the user goes straight to the tile's
 * main screen. Otherwise the user sees its notice screen first. Views are bound in onCreateView,
 * and after that the fragment itself handles both clicks.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravorix.shineu.R;

public class HealthManagerFragment extends Fragment implements OnClickListener
{
	
	private FrameLayout startDetoxify,startDailyManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_health_manager, container,false);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * Registers the fragment as the click listener for both tiles, so the single onClick below
	 * receives every tap and tells the tiles apart by view id.
	 */
	private void initView(View view){
		startDetoxify = (FrameLayout)view.findViewById(R.id.btn_detoxify);
		startDailyManager = (FrameLayout)view.findViewById(R.id.btn_daily_manager);
		startDetoxify.setOnClickListener(this);
		startDailyManager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.btn_detoxify:
					// The flag defaults to false when the key is absent, so a first-time user sees
					// DetoxifyNotice. PurchaseGuide opens only after something has stored true
					// under this key.
					if(getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("hasqingchangactivity",false)==true){
						intent = new Intent(getActivity(),PurchaseGuide.class);
						startActivity(intent);
					}
					else{
						intent = new Intent(getActivity(),DetoxifyNotice.class);
						startActivity(intent);
					}
					break;
				case R.id.btn_daily_manager:
					// Same pattern as the detoxify tile, keyed on its own flag: an absent or false
					// flag opens DailyHealthNotice, and true opens DailyActiveMain.
					if(getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("hasdailyhealthactivity",false)==true){
						intent = new Intent(getActivity(),DailyActiveMain.class);
						startActivity(intent);
					}
					else{
						intent = new Intent(getActivity(),DailyHealthNotice.class);
						startActivity(intent);
					}
					break;
			default:
				break;
			} 
	}
}
