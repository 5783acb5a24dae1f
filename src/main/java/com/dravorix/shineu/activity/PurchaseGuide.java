/*
 * Shows a purchase-advice screen whose lead text is built from HTML font tags in two colours. A
 * shared click listener dispatches by view id. The link text opens the bundled buy_advice.html in
 * ViewForHtml5, and the next button opens purSugMainActivity. A static field holds the latest
 * instance from onCreate until that same instance is destroyed.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

public class PurchaseGuide extends BaseActivity {
	private Button nextbtn;
	private TextView headTitle;
	private ImageView back;
	private TextView qingchanglinktv;
	private TextView purchaseGuideBook;
	/**
	 * Holds the most recently created instance until it is destroyed.
	 */
	public static PurchaseGuide purchaseGuideInstance = null;
	/**
	 * Serves both the link and the next button; any other id does nothing.
	 */
	View.OnClickListener Listener = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_firstpage:
				intent = new Intent(PurchaseGuide.this, ViewForHtml5.class);
				// The page address and title are passed as the "URL" and "TITLE" extras.
				intent.putExtra("URL", "file:///android_asset/www/buy_advice.html");
				intent.putExtra("TITLE", "清肠采购清单");
				startActivity(intent);
				break;
			case R.id.purchasedirectnext:
				intent = new Intent(PurchaseGuide.this, purSugMainActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_guide);
		// Must follow setContentView, because initHead looks up views in that layout.
		initHead();
		purchaseGuideInstance = this;
		nextbtn = (Button) findViewById(R.id.purchasedirectnext);
		qingchanglinktv = (TextView) findViewById(R.id.return_firstpage);
		purchaseGuideBook = (TextView) findViewById(R.id.purchase_guide_book);
		purchaseGuideBook.setText(Html
				.fromHtml("<font color=\"#000000\">根据您的清肠日程，我们建议您在清肠 </font>"
						+ "<font color=\"#008bcb\">前两天 </font>"
						+ "<font color=\"#000000\">安排以下采购</font>"));

		nextbtn.setOnClickListener(Listener);
		qingchanglinktv.setOnClickListener(Listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a newer instance has already replaced the field, destroying an older one leaves the
		// newer reference in place.
		if (purchaseGuideInstance == this) {
			purchaseGuideInstance = null;
		}
	}

	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.purchase_list);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
