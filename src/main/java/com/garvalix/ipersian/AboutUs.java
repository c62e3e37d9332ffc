/*
 * Shows the about screen without a title bar, after applying the saved display settings. Its
 * details text uses an asset font and has clickable links, and Back closes the screen with a
 * slide-right transition.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutUs extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		PreferencesWrapper pref = new PreferencesWrapper(AboutUs.this);
		pref.loadDisplaySettings(AboutUs.this);

		setContentView(R.layout.about_us);
		
		TextView details = (TextView) findViewById(R.id.aboutDetails);
		Typeface nazli = Typeface.createFromAsset(getAssets(), "fonts/Nazli.ttf");
		details.setTypeface(nazli);
		details.setMovementMethod(LinkMovementMethod.getInstance()); 
	}
	
	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
	}
}
