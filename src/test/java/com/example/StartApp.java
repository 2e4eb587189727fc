/*
 * Starts the login screen under Robolectric with the shared test API server running. It prints the
 * screen's class name and every visible text in its view tree to standard output.
 */
package com.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: opens the launcher against the API stand-in and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		System.out.println("API stand-in listening on 127.0.0.1:" + api.getPort());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A view that is not visible is skipped together with its children. An empty EditText
		// prints its hint in brackets, other empty texts print nothing, and children print depth
		// first in layout order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.isEmpty() && t instanceof EditText && t.getHint() != null) text = "[" + t.getHint() + "]";
			if (!text.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
		}
	}
}
