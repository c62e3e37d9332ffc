/*
 * Puts text into a TextView using display settings read from PreferencesWrapper when an instance
 * is built. proccessArabicText picks one of two paths: reshaping through ArabicUtilities when
 * Arabic support is on, otherwise showing, colouring or stripping the vowel marks. Either path
 * then sets the Arabic typeface and the stored text size. Most of these settings are static, so
 * each new instance overwrites them for every other instance.
 */
package com.garvalix.ipersian.reshaper;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.garvalix.ipersian.PreferencesWrapper;

public class ArabicUtil {
	
	private static Boolean arabicSupport;
	private int fontSize;
	private float fontSizeValue;
	private static String vowelsColorType;
	private static Boolean vowelsDisplay;
	private static Boolean vowelsColor;
	private static Typeface fontTypeArabic;
	public ArabicUtil(PreferencesWrapper pref) {
		fontTypeArabic = pref.getArabicFontType();
		vowelsDisplay = pref.getVowelsDisplay();
		vowelsColor = pref.getVowelsColor();
		vowelsColorType = pref.getPrefObj().getString("prefVowelizationColorType", "#FF0000");
		fontSize = pref.getFontSize();
		arabicSupport = pref.getArabicSupport();

		fontSizeValue = Float.valueOf(fontSize);
	}

	public void proccessArabicText(TextView tv, String source) {
		if (arabicSupport) {
			enableArabic(tv, source);
		} else {
			normalProcess(tv, source);
		}
	}

	private void enableArabic(TextView tv, String source) {
		/**
		 * Arabic Word
		 */

		String text = ArabicUtilities.reshapeSentence(source);

		tv.setTypeface(fontTypeArabic);
		tv.setText(text);
		tv.setTextSize(fontSizeValue);
	}

	public void normalProcess(TextView tv, String text) {
		/**
		 * HARAKAT DISPLAY
		 */
		if (vowelsDisplay) {
			/**
			 * HARAKAT DISPLAY + COLOR
			 */
			if (vowelsColor) {
				// Wraps each vowel mark or '~' in a font tag. With the default colour #FF0000 a
				// mark becomes <font color='#FF0000'>mark</font>, which Html.fromHtml turns into
				// coloured spans.
				String output = text.replaceAll(
						"(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)",
						"<font color='" + vowelsColorType + "'>$1</font>");
				tv.setText(Html.fromHtml(output), TextView.BufferType.SPANNABLE);
			}

			/**
			 * HARAKAT DISPLAY DEFAULT COLOR
			 */
			else {
				tv.setText(text);
			}

		} else {
			/**
			 * NO HARAKAT
			 */
			String output = text.replaceAll(
					"(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)", "");
			tv.setText(output);
		}

		// Typeface and size are applied after the text in every branch here, as in enableArabic.
		tv.setTypeface(fontTypeArabic);
		tv.setTextSize(fontSizeValue);

	}
}
