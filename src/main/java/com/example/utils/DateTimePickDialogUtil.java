/*
 * Opens a 24-hour time picker seeded from an initial HH:mm string or the current clock, and writes
 * the chosen time onto the given button. The activity and initial string are fixed at
 * construction, and each dateTimePicKDialog call builds and shows a new dialog.
 */
package com.example.utils;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 到店时间选择，结果以HH:mm写在按钮上
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final Button button) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// 初始时间为HH:mm时从它开始，否则从当前时间开始
		if (initDateTime != null && initDateTime.matches("\\d{1,2}:\\d{1,2}")) {
			// Splits at the colon, so "9:5" seeds hour 9 and minute 5.
			hour = Integer.parseInt(initDateTime.substring(0, initDateTime.indexOf(":")));
			minute = Integer.parseInt(initDateTime.substring(initDateTime.indexOf(":") + 1));
		}
		TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// %02d pads each part to two digits, so hour 9 and minute 5 are written as
				// "09:05".
				button.setText(String.format("%02d:%02d", hourOfDay, minute));
			}
		}, hour, minute, true);
		dialog.setTitle("选择到店时间");
		dialog.show();
	}
}
