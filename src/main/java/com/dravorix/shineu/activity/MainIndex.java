/*
 * Shows a tap-anywhere screen. Tapping R.id.content2 stores read_share1 as true in the Setting
 * preferences, opens Main with a fade, and finishes this activity so back does not return here.
 */
package com.dravorix.shineu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravorix.shineu.R;

public class MainIndex extends BaseActivity {
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content2);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"Setting", Activity.MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before Main starts.
				sharedPreferences.edit().putBoolean("read_share1", true)
						.commit();
				Intent intent = new Intent(MainIndex.this,Main.class);
				startActivity(intent);
				MainIndex.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		
	}
}
