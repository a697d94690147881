// Stand-in for the WeChat payment screen com.valnenix.homeschool.wxapi.WXPayActivity (WeChat Pay SDK): no
// payment service here; it shows the order and always answers unpaid (RESULT_CANCELED).
package com.valnenix.homeschool.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WXPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unpaid whichever way the screen is left (button or back).
		setResult(RESULT_CANCELED);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		addLine(layout, "名称: " + extra("title"));
		addLine(layout, "金额: " + extra("PayPrice") + " 元");
		addLine(layout, "订单号: " + extra("orderNo"));
		addLine(layout, "未支付: 微信支付不可用");
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}

	/** The extra as text (PayPrice comes as a double or an int), or "" when it is missing. */
	private String extra(String key) {
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return value == null ? "" : value.toString();
	}

	private void addLine(LinearLayout layout, String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		layout.addView(textView);
	}
}
