// Stand-in for xUtils 2's DefaultBitmapLoadCallBack: what BitmapUtils.display does when a load fails.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class DefaultBitmapLoadCallBack<T extends View> {
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		}
	}
}
