/*
 * Inflates a bar whose progress of 0 to 48 maps to sizes 12 to 60, starting from the stored font
 * size. Every move, whether by the user or by code, writes the size to "surahFontSize" and shows
 * it. Lifting the finger starts a RefreshSurahTranslation task on the given container.
 */
package com.garvalix.ipersian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The font-size bar of the surah screen. Moving it shows and stores the size; letting it go
 * rebuilds the ayah list, whose adapter reads the size only when it is built.
 */
public class SeekBarFontSize implements SeekBar.OnSeekBarChangeListener {

	private static final int MIN_SIZE = 12;
	private static final int MAX_SIZE = 60;
	private Context context;
	private PreferencesWrapper pref;
	private View containerView;
	private View inflatedView;
	private TextView sizeValue;

	public SeekBarFontSize(Context mContext, PreferencesWrapper mPref, View mContainerView) {
		context = mContext;
		pref = mPref;
		containerView = mContainerView;
		inflatedView = LayoutInflater.from(context).inflate(R.layout.pref_font_size_bar, null);
		sizeValue = (TextView) inflatedView.findViewById(R.id.seekBarPrefValue);
		SeekBar seekBar = (SeekBar) inflatedView.findViewById(R.id.seekBarPrefBar);
		seekBar.setMax(MAX_SIZE - MIN_SIZE);
		// A stored size of 40 gives progress 28, and moving the bar to progress 0 stores 12.
		seekBar.setProgress(pref.getFontSize() - MIN_SIZE);
		sizeValue.setText("" + pref.getFontSize());
		seekBar.setOnSeekBarChangeListener(this);
	}

	public View getInflatedView() {
		return inflatedView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int size = progress + MIN_SIZE;
		sizeValue.setText("" + size);
		pref.setIntPref("surahFontSize", size);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The context must be a DisplaySurah, because the task is an inner class created through
		// that instance.
		DisplaySurah.RefreshSurahTranslation surahTranslation = ((DisplaySurah) context).new RefreshSurahTranslation();
		surahTranslation.setContentView(containerView);
		surahTranslation.execute();
	}
}
