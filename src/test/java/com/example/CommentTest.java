/*
 * Exercises TeaningActivity's two lists, shown with its 附近 and 热门 buttons, through failed and
 * successful loads, paging and pull refresh, and then posting through MyCommentActivity. The test
 * names fix the run order, so the nine posts that a_ leaves on the class's ApiServer are still
 * there when b_ runs.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.MyCommentActivity;
import com.example.activity.TeaningActivity;
import com.example.qhfnayc.R;

import java.util.ArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommentTest extends AppTestBase {
	static String row(ListView lv, int i) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that are off the screen can be read too.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tasking)).getText().toString();
	}

	static View button(Activity a, String text) {
		ArrayList<View> out = new ArrayList<>();
		// Matches views whose text contains text; out.get(0) throws if none does.
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}

	static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void a_nearAndHotLists() throws Exception {
		signIn();
		HomeTest.locate("深圳市", 22.5431, 114.0579);
		// Nine posts at another position, 北京0 to 北京8, so each list has more than one page.
		for (int i = 0; i < 9; i++) post("action", "pubspitslot", "user_id", "1", "content", "北京" + i, "map_lat", "39.9", "map_lng", "116.4");
		offline();
		// With no server answering, the loading dialog shown on create, and the one shown again on
		// switching to 热门, must still close.
		TeaningActivity off = Robolectric.buildActivity(TeaningActivity.class).create().get();
		Dialog d = ShadowDialog.getLatestDialog();
		waitUntil(() -> !d.isShowing());
		button(off, "热门").performClick();
		waitUntil(() -> !d.isShowing());
		reconnect();
		TeaningActivity a = Robolectric.buildActivity(TeaningActivity.class).create().get();
		ListView near = a.findViewById(R.id.lv_taking), hot = a.findViewById(R.id.lv_taking2);
		button(a, "热门").performClick();
		waitUntil(() -> near.getCount() == 12 && hot.getCount() == 12);
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals("川味小馆的水煮鱼真不错！", row(near, 1));
		assertEquals("北京8", row(hot, 1));
		// With 12 positions, 11 is the last one, and clicking it loads the next page, taking the
		// count to 15.
		hot.getAdapter().getView(11, null, hot).performClick();
		waitUntil(() -> hot.getCount() == 15);
		assertEquals("东门的湘菜够辣够味。", row(hot, 11));
		button(a, "附近").performClick();
		assertEquals(View.VISIBLE, near.getVisibility());
		near.getAdapter().getView(11, null, near).performClick();
		waitUntil(() -> near.getCount() == 15);
		assertEquals("北京2", row(near, 11));
		// Dragging 400 px down from the top and releasing refreshes the list and drops the second
		// page, taking the count from 15 back to 12.
		touch(near, MotionEvent.ACTION_DOWN, 0);
		touch(near, MotionEvent.ACTION_MOVE, 400);
		touch(near, MotionEvent.ACTION_UP, 400);
		waitUntil(() -> near.getCount() == 12);
	}

	@Test
	public void b_postComment() throws Exception {
		signIn();
		TeaningActivity t = Robolectric.buildActivity(TeaningActivity.class).setup().get();
		ListView hot = t.findViewById(R.id.lv_taking2);
		button(t, "热门").performClick();
		waitUntil(() -> hot.getCount() > 2);
		t.findViewById(R.id.img_topbar_right).performClick();
		// Builds the comment screen from the intent that img_topbar_right started, as the system
		// would.
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.bt_send).performClick();
		// Checked without waiting, so the empty-content toast is shown during the click itself.
		assertEquals("请输入吐槽内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ed_comment)).setText("好吃");
		a.findViewById(R.id.bt_send).performClick();
		// Sending finishes MyCommentActivity, and the new post appears at position 1 of the 热门
		// list still held by t.
		waitUntil(() -> a.isFinishing() && "好吃".equals(row(hot, 1)));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
	}
}
