/*
 * Checks the four bottom tabs of TabTest, each tab's selected icon and the icon its predecessor
 * falls back to. It then checks that one back press only warns, while a second one finishes the
 * activity and exits with status 0.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.RadioButton;

import com.example.activity.TabTest;
import com.example.qhfnayc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
	static int icon(TabTest a, int id) {
		// Index 1 of getCompoundDrawables is the top drawable; the shadow gives the resource id it
		// was made from.
		return shadowOf(((RadioButton) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void tabsAndDoubleBack() {
		TabTest a = Robolectric.buildActivity(TabTest.class).setup().get();
		int[][] tabs = {{R.id.radio_button4, R.drawable.wm_down, R.drawable.dc_up}, {R.id.radio_button1, R.drawable.taking_down, R.drawable.takeout},
				{R.id.radio_button2, R.drawable.mine_down, R.drawable.taking}, {R.id.radio_button0, R.drawable.dc_down, R.drawable.mine}};
		String[] tags = {TabTest.TAB_HOMENEXT, TabTest.TAB_MES, TabTest.TAB_TOUCH, TabTest.TAB_HOME};
		for (int i = 0; i < 4; i++) {
			// Each row holds a button, its selected icon, and the icon the previously clicked
			// button must then show. For i 0 the previous button is radio_button0, expected as
			// dc_up.
			int prev = tabs[(i + 3) % 4][0];
			a.findViewById(tabs[i][0]).performClick();
			assertEquals(tags[i], a.getTabHost().getCurrentTabTag());
			assertEquals(tabs[i][1], icon(a, tabs[i][0]));
			assertEquals(tabs[i][2], icon(a, prev));
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		SecurityManager sm = System.getSecurityManager();
		// The second back press calls System.exit. This manager allows everything else but throws
		// on exit, so the test survives and reads the status; the old manager is restored in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			a.dispatchKeyEvent(back);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(sm);
		}
		assertTrue(a.isFinishing());
	}
}
