/*
 * Declares a class whose one protected method has an empty body.
 */
package com.garvalix.ipersian;

public class DisplaySurahActivity  {

	
	protected void intiateSurah() {
		
		
	}
}
