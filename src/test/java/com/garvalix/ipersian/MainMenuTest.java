/*
 * Drives MainMenu and AboutUs under Robolectric and checks where each button and options-menu item
 * leads by reading the intents the shadow recorded, so no second screen is ever built. Each click
 * is followed by one read of the next recorded intent; skipping a read would leave an earlier
 * intent for the next assertion.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Returns the next recorded started intent, or null if the click started nothing, which makes
	 * the caller fail on getComponent.
	 */
	private static Intent click(MainMenu menu, int buttonId) {
		menu.findViewById(buttonId).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

		assertEquals("فهرست سوره ها", ((Button) menu.findViewById(R.id.browsebysurah_button)).getText().toString());
		Intent browse = click(menu, R.id.browsebysurah_button);
		assertEquals(HomeActivity.class.getName(), browse.getComponent().getClassName());
		assertTrue(!browse.hasExtra("initial_tap"));
		Intent bookmarks = click(menu, R.id.bookmarks_button);
		assertEquals(HomeActivity.class.getName(), bookmarks.getComponent().getClassName());
		// Bookmarks open the same HomeActivity as browsing but with initial_tap 1; the default 0
		// makes a missing extra fail.
		assertEquals(1, bookmarks.getIntExtra("initial_tap", 0));
		assertEquals(SearchQuran.class.getName(), click(menu, R.id.search_button).getComponent().getClassName());
		menu.findViewById(R.id.preferences_button).performClick();
		// Preferences are started for a result, and the for-result record carries the request
		// code, which must be 1.
		ShadowActivity.IntentForResult preferences = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), preferences.intent.getComponent().getClassName());
		assertEquals(1, preferences.requestCode);
	}

	@Test
	public void optionsMenuItemsOpenTheirScreensAndShareThroughAChooser() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ShadowActivity shadow = shadowOf(menu);

		shadow.clickMenuItem(R.id.search);
		assertEquals(SearchQuran.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.share);
		// Share wraps the ACTION_SEND intent, which must carry text, inside an ACTION_CHOOSER
		// intent under EXTRA_INTENT.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
		shadow.clickMenuItem(R.id.pref);
		assertEquals(Preferences.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadow.clickMenuItem(R.id.about);
		assertEquals(AboutUs.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutScreenShowsItsTextWithALink() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		TextView details = (TextView) about.findViewById(R.id.aboutDetails);

		assertEquals(about.getText(R.string.aboutDetailsText).toString(), details.getText().toString());
		// The plain-text comparison ignores styling, so the link is checked apart: exactly one
		// URLSpan, and a LinkMovementMethod so taps reach it.
		assertEquals(1, ((Spanned) details.getText()).getSpans(0, details.length(), URLSpan.class).length);
		assertTrue(details.getMovementMethod() instanceof LinkMovementMethod);
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
