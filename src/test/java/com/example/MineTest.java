/*
 * Signs in and drives the profile screens: the profile rows and the activities they start, the
 * favourites list loaded offline and then online, un-favouriting from the store page, feedback
 * validation and submission, the about version, the agreement page reached from registration, and
 * the WeChat refresh broadcast and entry activity. Each screen is built from the intent the
 * previous one started. The expected names, phone numbers and merchants are the data the API gives
 * for user 1 and its favourites.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.ActivityAbout;
import com.example.activity.CollectionActivity;
import com.example.activity.FeedBackActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MineActivity;
import com.example.activity.MyOrderActivity;
import com.example.activity.RegisteredActivity;
import com.example.activity.StoreInfoActivity;
import com.example.activity.UserInfoChangeActivity;
import com.example.activity.WebActivity;
import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestBase {
	@Test
	public void mine() throws Exception {
		signIn();
		MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals("美食家", text(a, R.id.tv_username));
		assertEquals("13800138000", text(a, R.id.tv_mobile));
		// rows, to and type are parallel: clicking rows[i] must start to[i] with int extra type
		// equal to type[i]. A -1 means no type extra, since getIntExtra returns its default -1
		// when the key is absent. For example, tv_change_mobile must open UserInfoChangeActivity
		// with type 1.
		int[] rows = {R.id.tv_my_order, R.id.tv_collection, R.id.tv_change_name, R.id.tv_change_mobile, R.id.tv_change_password, R.id.tv_feedback, R.id.tv_about};
		Class<?>[] to = {MyOrderActivity.class, CollectionActivity.class, UserInfoChangeActivity.class, UserInfoChangeActivity.class,
				UserInfoChangeActivity.class, FeedBackActivity.class, ActivityAbout.class};
		int[] type = {-1, -1, 0, 1, 2, -1, -1};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(type[i], next(a, to[i]).getIntExtra("type", -1));
		}
	}

	@Test
	public void favourites() throws Exception {
		signIn();
		// The first CollectionActivity is built offline. The wait needs it to have shown a dialog
		// that then closes, because getLatestDialog gives null when no dialog was shown and the
		// check would throw.
		offline();
		Robolectric.buildActivity(CollectionActivity.class).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		reconnect();
		post("action", "fav", "userId", "1", "companyId", "1");
		post("action", "fav", "userId", "1", "companyId", "2");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_recom);
		// After the two posted favourites the list must count 4, and its position 1 opens the
		// store page for 川味小馆.
		waitUntil(() -> lv.getCount() == 4);
		lv.performItemClick(null, 1, 1);
		Intent next = next(a, StoreInfoActivity.class);
		assertEquals("川味小馆", ((CompanyInfo) next.getSerializableExtra("companyInfo")).getName());
		StoreInfoActivity s = Robolectric.buildActivity(StoreInfoActivity.class, next).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.findViewById(R.id.img_topbar_right).performClick();
		// The wait reads the list of the CollectionActivity still behind the store page.
		// Un-favouriting there must therefore shrink that list to 3 without it being resumed, and
		// position 1 then shows the other favourite.
		waitUntil(() -> lv.getCount() == 3);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("粤港茶餐厅", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void feedback() throws Exception {
		signIn();
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = a.findViewById(R.id.ed_feedbact_test), contact = a.findViewById(R.id.ed_contact);
		content.setText("菜太咸");
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写内容和联系方式", ShadowToast.getTextOfLatestToast());
		contact.setText("13800138000");
		offline();
		a.findViewById(R.id.bt_submit).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		reconnect();
		// Whitespace-only content must be refused like missing content. Resetting the toasts first
		// makes the wait see a new toast rather than the one from the first submit.
		content.setText(" ");
		ShadowToast.reset();
		a.findViewById(R.id.bt_submit).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("请填写内容和联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		content.setText("菜太咸");
		a.findViewById(R.id.bt_submit).performClick();
		// Only a valid submit finishes the activity.
		waitUntil(a::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void about() {
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		assertTrue(text(a, R.id.tv_version).endsWith("V1.0"));
	}

	@Test
	public void web() {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.img_topbar_right).performClick();
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class, next(l, RegisteredActivity.class)).setup().get();
		r.findViewById(R.id.tv_agreement).performClick();
		WebActivity a = Robolectric.buildActivity(WebActivity.class, next(r, WebActivity.class)).setup().get();
		assertEquals("示例应用协议", text(a, R.id.tv_topbar_center));
		assertEquals("http://api.app.example/Page/xieyi.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void weChat() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the static id first means the later assertion passes only if the refresh
		// broadcast registered the app again. Idling the main looper delivers the broadcast.
		WXAPIFactory.registeredAppId = null;
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId);
		Intent entry = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
		// WXEntryActivity is looked up by name under the package's wxapi path. It must be exported
		// in the manifest and must stay open when started with that intent.
		ActivityInfo info = app.getPackageManager().resolveActivity(entry, 0).activityInfo;
		assertTrue(info.exported);
		assertFalse(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), entry).setup().get().isFinishing());
	}
}
