/*
 * Hosts four activities as tabs of a TabHost and switches between them from a radio group, so the
 * radio buttons rather than the tab indicators drive navigation. onCreate adds the tabs under the
 * four tag constants and makes this class the checked-change listener of four radio buttons. A
 * newly checked button selects its tab by tag, resets all four icons to their normal images and
 * then gives itself its pressed image. Back presses are intercepted so that leaving the app takes
 * two presses within two seconds.
 */
package com.example.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.example.qhfnayc.R;

@SuppressWarnings("deprecation")
public class TabTest extends TabActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private RadioGroup group;
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_HOMENEXT = "tabHomeNext";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	private TabHost tabHost;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
	 * the first press always shows the hint.
	 */
	private long exitTime = 0;

	@SuppressWarnings("unused")
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_table);
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		tabHost = this.getTabHost();

		TabHost.TabSpec spec;
		Intent intent;
		intent = new Intent(this, TakeOutActivity.class);
		// The indicator text is just the tag; tabs are selected through these tags in
		// onCheckedChanged, so the tag constants must match in both places.
		spec = tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent(this, OrderActivity.class);
		spec = tabHost.newTabSpec(TAB_HOMENEXT).setIndicator(TAB_HOMENEXT).setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent(this, TeaningActivity.class);
		spec = tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES).setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent(this, MineActivity.class);
		spec = tabHost.newTabSpec(TAB_TOUCH).setIndicator(TAB_TOUCH).setContent(intent);
		tabHost.addTab(spec);

		((RadioButton) this.findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.radio_button4)).setOnCheckedChangeListener(this);
	}

	/**
	 * Restores the normal icon of every radio button. onCheckedChanged calls it before setting the
	 * pressed icon on the checked button, so the order matters: reversed, the checked button would
	 * lose its pressed icon.
	 */
	private void initRadioButtons() {
		((RadioButton) this.findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dc_up), null, null);
		((RadioButton) this.findViewById(R.id.radio_button4)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.takeout), null, null);
		((RadioButton) this.findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.taking), null, null);
		((RadioButton) this.findViewById(R.id.radio_button2)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mine), null, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event is handled, so one press counts once rather than for both down
		// and up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press at time T shows the hint and records T; a second press at T+1500 ms
			// exits, while one at T+2500 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process after finish, not just this activity.
				System.exit(0);
			}
			// Returning true consumes the back key so the default handling does not close the tab
			// host.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false, such as a button being unchecked, are ignored, so only the
		// button that became checked switches tabs and icons.
		if (!isChecked) {
			return;
		} else {
			if (buttonView.getId() == R.id.radio_button0) {
				this.tabHost.setCurrentTabByTag(TAB_HOME);
				initRadioButtons();
				buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dc_down), null, null);
			} else if (buttonView.getId() == R.id.radio_button1) {
				// radio_button1 opens the TAB_MES tab and radio_button4 the TAB_HOMENEXT tab, so
				// the button ids do not follow the order the tabs were added.
				this.tabHost.setCurrentTabByTag(TAB_MES);
				initRadioButtons();
				buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.taking_down), null, null);
			} else if (buttonView.getId() == R.id.radio_button2) {
				this.tabHost.setCurrentTabByTag(TAB_TOUCH);
				initRadioButtons();
				buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mine_down), null, null);
			} else if (buttonView.getId() == R.id.radio_button4) {
				this.tabHost.setCurrentTabByTag(TAB_HOMENEXT);
				initRadioButtons();
				buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.wm_down), null, null);
			}
		}
	}
}
