package com.garvalix.ipersian.reshaper;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Puts Arabic letters into their joined presentation forms, for displays that draw each letter
 * alone. The platform's ICU does the shaping.
 */
public class ArabicUtilities {

	public static String reshapeSentence(String sentence) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(sentence);
		} catch (ArabicShapingException e) {
			return sentence;
		}
	}
}
