// Stand-in for the countdown button com.yung.timebutton.TimeButton (a widget no registry serves): a click
// with a valid phone runs the screen's listener, then the button counts down, disabled, and comes back.
package com.yung.timebutton;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TimeButton extends Button {

	private String phone;
	private String textAfter = "";
	private String textBefore = "";
	private long lenght;
	private OnClickListener listener;
	private CountDownTimer timer;

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	/** Called by the screens before a new countdown: stops one that is still running. */
	public void onCreate(Bundle savedInstanceState) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The screen's listener always gets the click (it shows its own message for a wrong phone); the
	 * countdown starts after it, with the texts and length it has just set, when the phone is valid.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				if (timer == null && lenght > 0 && phone != null && phone.matches("1\\d{10}")) {
					startCountDown();
				}
			}
		});
	}

	private void startCountDown() {
		setEnabled(false);
		setText(lenght / 1000 + textAfter);
		timer = new CountDownTimer(lenght, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText((millisUntilFinished + 999) / 1000 + textAfter);
			}

			@Override
			public void onFinish() {
				timer = null;
				setText(textBefore);
				setEnabled(true);
			}
		};
		timer.start();
	}
}
