/*
 * Builds and drives the surah screen's top tools bar and bottom audio bar. The constructor looks
 * up the buttons and lists in the container view, builds four popup menus (translation, audio,
 * reciter, font size), restores each menu's selected row from preferences, and registers itself as
 * click listener for the lists and audio controls. List clicks are routed by the list's tag string
 * to a per-list handler that saves the choice in preferences and closes the menus. The two
 * qAnimateBar wrappers are swapped by showAudioBar, updateAudioBar and onAudioButtonClick, which
 * also set the play, pause and stop button states and the lockAudioBar flag.
 */
package com.garvalix.ipersian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvalix.ipersian.util.QuickActionMenu;
import com.garvalix.ipersian.util.qAnimateBar;

public class DisplaySurahToolsBar implements AdapterView.OnItemClickListener, View.OnClickListener{
	private Context context;
	private View containerView;
	private ListView transList;
	private ListView recitationList;
	private ListView audioList;
	private ToggleButton transButton;
	private ToggleButton audioButton;
	private ToggleButton fontSizeButton;
	private ToggleButton recitationButton;
	private QuickActionMenu transMenu;
	private QuickActionMenu recitationMenu;
	private QuickActionMenu audioMenu;
	private QuickActionMenu fontSizeMenu;
	private TextView repeatAyah;
	private ToggleButton pauseRecitation;
	private ToggleButton playRecitation;
	private Button stopRecitation;
	private Button exitRecitation;
	private qAnimateBar optionsBar;
	private qAnimateBar audioBar;
	private PreferencesWrapper pref;
	private int surahId; 
	private DisplaySurahAdapter adapter; 
	public void setAdapter(DisplaySurahAdapter mAdapter) {
		this.adapter = mAdapter;
	}

	/**
	 * Row labels of the translation menu; onTransListItemClick maps the clicked row index to a
	 * display mode and content column, so reordering these rows changes which mode each row
	 * selects.
	 */
	protected String[] transListItems = {"بدون ترجمه",
										 "تفسیر نسفی",
										 "کشککی و سلجوقی",
										 "ترجمه شاه ولی الله"};
	protected String[] audioListItems = {"دانلود نوارهای صوتی تلاوت قرآن با ترجمه فارسی"};

	/**
	 * Set true whenever showAudioBar or updateAudioBar shows the audio bar, and back to false when
	 * stop is handled in onAudioButtonClick.
	 */
	private Boolean lockAudioBar = false;
	public void setLockAudioBar(boolean status){
		lockAudioBar = status;
	}
	
	public void setSurahId(int mSurahId) {
		this.surahId = mSurahId;
	}


	/**
	 * All four menus must exist before prepareViewsToHide runs, since it hands each menu the other
	 * three; the list fields filled by the popupMenu methods must likewise be set before listeners
	 * are attached below.
	 */
	DisplaySurahToolsBar(Context mContext, 
						 View mContainerView, 
						 PreferencesWrapper mPref,
						 DisplaySurahAdapter mAdapter){
		context = mContext;
		pref = mPref;
		containerView = mContainerView; 
		this.adapter = mAdapter;
		popupMenuTrans();
		popupMenuAudio();
		popupMenuRecitations();
		popupMenuFontSize();
		this.prepareViewsToHide();
		ViewGroup toolsViewGroup = (ViewGroup) containerView.findViewById(R.id.tools_bar);
		optionsBar = new qAnimateBar(toolsViewGroup, qAnimateBar.WHERE_TOP);
		// The tools bar starts visible and the audio bar hidden; the starting states are assigned
		// directly, without calling show or hide.
		optionsBar.mState = qAnimateBar.STATE_SHOWN;
		ViewGroup audioViewGroup = (ViewGroup) containerView.findViewById(R.id.audio_bar);
		audioBar = new qAnimateBar(audioViewGroup, qAnimateBar.WHERE_BOTTOM);
		audioBar.mState = qAnimateBar.STATE_HIDDEN;
		repeatAyah = (TextView) containerView.findViewById(R.id.tools_repeat_ayah);
		pauseRecitation = (ToggleButton) containerView.findViewById(R.id.tools_pause_recitation);
		playRecitation =  (ToggleButton) containerView.findViewById(R.id.tools_play_recitation);
		stopRecitation =  (Button) containerView.findViewById(R.id.tools_stop_recitation);
		exitRecitation =  (Button) containerView.findViewById(R.id.tools_exit_recitation);
		transList.setOnItemClickListener(this);
		recitationList.setOnItemClickListener(this);
		audioList.setOnItemClickListener(this);
		repeatAyah.setOnClickListener(this);
		pauseRecitation.setOnClickListener(this);
		playRecitation.setOnClickListener(this);
		stopRecitation.setOnClickListener(this);
		exitRecitation.setOnClickListener(this);
		// The repeat count defaults to 1 when the preference is absent and is shown as plain text.
		int recitationAyahRepeatMax = pref.getPrefObj().getInt("recitationAyahRepeatMax", 1); 
		repeatAyah.setText(""+ recitationAyahRepeatMax);
		
		
	}
	
	private void popupMenuFontSize(){
		// The seek bar view becomes the whole content of the font-size popup, which is sized 270
		// by 80 rather than using a list like the other menus.
		SeekBarFontSize seekBar = new SeekBarFontSize(context, pref, containerView);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		fontSizeButton = (ToggleButton) containerView.findViewById(R.id.tools_font_size);
		fontSizeMenu = new QuickActionMenu(displayWarpper, fontSizeButton, R.id.bar);
		fontSizeMenu.setMenuWidth(270);
		fontSizeMenu.setMenuHeight(80);
		fontSizeMenu.setView(seekBar.getInflatedView());
		
	}  
	
	private void popupMenuAudio(){
		// Restores the last chosen row, defaulting to row 0, and marks it selected before the list
		// is built.
		int position = pref.getPrefObj().getInt("audioListSelectedItem", 0);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		audioButton = (ToggleButton) containerView.findViewById(R.id.tools_audio);
		audioMenu = new QuickActionMenu(displayWarpper, audioButton, R.id.bar);
		audioMenu.setMenuWidth(200);
		audioMenu.setMenuHeight(150);
		audioMenu.setSelectedItem(position);
		// The string passed here is the tag that onItemClick compares against to route clicks, so
		// the two must stay identical.
		audioList = audioMenu.setList(audioListItems, "audioList");
		
	}
	
	private void popupMenuTrans(){
		int position = pref.getPrefObj().getInt("transListSelectedItem", 0);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		transButton = (ToggleButton) containerView.findViewById(R.id.tools_lang_list);
		transMenu = new QuickActionMenu(displayWarpper, transButton, R.id.bar);
		transMenu.setMenuWidth(200);
		transMenu.setMenuHeight(150);
		transMenu.setSelectedItem(position);
		transList = transMenu.setList(transListItems, "transList");
		
	}
	
	
	private void popupMenuRecitations(){
		int position = pref.getPrefObj().getInt("recitationListSelectedItem", 0);
		// Reciter names come from a string array resource, so the row count follows that resource
		// rather than a field.
		String[] items = context.getResources().getStringArray(R.array.recitersNames);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		recitationButton = (ToggleButton) containerView.findViewById(R.id.tools_recitation_list);
		recitationMenu = new QuickActionMenu(displayWarpper, recitationButton, R.id.bar);
		recitationMenu.setMenuWidth(200);
		recitationMenu.setMenuHeight(100);
		recitationMenu.setSelectedItem(position);
		recitationList = recitationMenu.setList(items, "recitationList");
		 
	}
	
	/*Each menu hides the other menus when it opens */
	private void prepareViewsToHide(){
		
		QuickActionMenu[] hideForRecitation ={transMenu, fontSizeMenu, audioMenu};
		recitationMenu.setViewsToHide(hideForRecitation);
		
		QuickActionMenu[] hideForTrans ={recitationMenu, fontSizeMenu, audioMenu};
		transMenu.setViewsToHide(hideForTrans);
		
		QuickActionMenu[] hideForFontSize ={recitationMenu, transMenu, audioMenu};
		fontSizeMenu.setViewsToHide(hideForFontSize);
		
		QuickActionMenu[] hideForAudio ={recitationMenu, transMenu, fontSizeMenu};
		audioMenu.setViewsToHide(hideForAudio);
	}
	
	
	/*Hides the selected menus and unchecks their buttons*/
	protected void hideMenus(boolean trans, boolean recitation, boolean audio){
		// The font-size menu has no flag here, so this method never closes it.
		if(trans){
			transMenu.hide();
			transButton.setChecked(false);
		}
		if(recitation){
			recitationMenu.hide();
			recitationButton.setChecked(false);
		}
		if(audio){
			audioMenu.hide();
			audioButton.setChecked(false);
		}
	}
	

	/**
	 * Maps the clicked row to a display mode and content column, saves both with the row, closes
	 * all menus, then chooses how to reload: a direct cursor swap or a RefreshSurahTranslation
	 * task on the container view. Row 0 gives mode arabic and column English; row 2 gives mode New
	 * and column surahContentNew.
	 */
	private void onTransListItemClick(int position){
		// store displayMode before changing it  
		pref.setStringPref("oldDisplayMode", pref.getDisplayMode());
		// Default mode for any row past 3; the final else branch then builds the column from the
		// row label.
		pref.setStringPref("displayMode", "trans");
		String column = "English"; 
		CharSequence itemText = transListItems[position];
			if (position == 0){
				pref.setStringPref("displayMode", "arabic"); 
			}else if(position == 1){
				pref.setStringPref("displayMode", "trans"); 
				column = "surahContentEnglish";
			}else if(position == 2){
				pref.setStringPref("displayMode", "New");
				column = "surahContentNew";
			}else if (position == 3){
				pref.setStringPref("displayMode", "shah"); 
				column = "surahContentShahWaliullahDehlavi";
			}else{
				// Reached only if transListItems grows beyond four rows; a fifth label L would
				// give the column surahContent followed by L.
				column = "surahContent" + itemText;	
			}
		hideMenus(true, true, true);	
		pref.setIntPref("transListSelectedItem", position);
		pref.setStringPref("transColumn", column);	
		transMenu.setSelectedItem(position); 
		transMenu.getAdapter().notifyDataSetChanged();
		
		
		// Read back after saving, so displayMode is the mode just chosen and oldDisplayMode the
		// one stored before the change.
		String displayMode = pref.getDisplayMode();
		String oldDisplayMode = pref.getOldDisplayMode();
		// Created only to construct the inner RefreshSurahTranslation task.
		DisplaySurah displaySurah = new DisplaySurah();	
		
		// For trans, New and shah, the cursor is swapped directly only when the old mode is none
		// of arabic, phonetic, phonetic_trans or the other two translation modes. Switching from
		// shah to trans thus runs the refresh task, while choosing trans again after trans takes
		// the cursor swap.
		if (displayMode.equals("trans") ){
			if(!oldDisplayMode.equals("arabic") && !oldDisplayMode.equals("phonetic")
					&& !oldDisplayMode.equals("phonetic_trans") && !oldDisplayMode.equals("New") &&
					 !oldDisplayMode.equals("shah")){
				adapter.changeCursor(DisplaySurah.refreshCursor());
			}
			else{
				DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
				surahTranslation.setContentView(containerView);
				surahTranslation.execute();
			}
		} else if( displayMode.equals("New")) {
			if(!oldDisplayMode.equals("arabic") && !oldDisplayMode.equals("phonetic")
					&& !oldDisplayMode.equals("phonetic_trans") && !oldDisplayMode.equals("trans") &&
					 !oldDisplayMode.equals("shah")){
				adapter.changeCursor(DisplaySurah.refreshCursor());
			}
			else {
				DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
				surahTranslation.setContentView(containerView);
				surahTranslation.execute();
			}
		} else if( displayMode.equals("shah")) {
			if(!oldDisplayMode.equals("arabic") && !oldDisplayMode.equals("phonetic")
					&& !oldDisplayMode.equals("phonetic_trans") && !oldDisplayMode.equals("trans") &&
					 !oldDisplayMode.equals("New")){
				adapter.changeCursor(DisplaySurah.refreshCursor());
			}
			else {
				DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
				surahTranslation.setContentView(containerView);
				surahTranslation.execute();
			}
		} else {
			DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
			surahTranslation.setContentView(containerView);
			surahTranslation.execute();
		}	
	}
	
	private void onAudioListItemClick(int position){
		// Row 0, the only row, opens the download page in a browser; every click still closes the
		// menus and saves the row.
		if (position== 0) {
			//starting internet browser intent
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://downloads.example/?page_id=336 ")); 
			context.startActivity(browserIntent);
		}
		hideMenus(true, true, true);	
		pref.setIntPref("audioListSelectedItem", position);		
	}
	

	/**
	 * Flags are applied in order play, pause, stop, so if several are true the later one wins for
	 * shared buttons. Play and pause each check their own toggle, disable it, enable the other and
	 * show stop in place of exit; stop clears both toggles, leaves only play enabled, brings the
	 * tools bar back and clears lockAudioBar.
	 */
	protected void onAudioButtonClick(boolean play, boolean pause, boolean stop){
		if(play){
			playRecitation.setChecked(true);
			pauseRecitation.setChecked(false);
			playRecitation.setEnabled(false);
			pauseRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
		}
		if(pause){
			pauseRecitation.setChecked(true);
			pauseRecitation.setEnabled(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
			
		}
		if(stop){
			pauseRecitation.setChecked(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			pauseRecitation.setEnabled(false);
			optionsBar.show();
			audioBar.hide();
			lockAudioBar = false;
		}
	}
	
	/**
	 * Saves the reciter row, refreshes the list so the new selection is drawn, then opens
	 * SearchQuran; the clicked view is not used.
	 */
	private void onRecitationListItemClick(View view, int position){
		pref.setIntPref("recitationListSelectedItem", position);
		recitationMenu.setSelectedItem(position); 
		recitationMenu.getAdapter().notifyDataSetChanged();
		Intent searchIntent = new Intent(context, SearchQuran.class);
		context.startActivity(searchIntent);
		hideMenus(true, true, true);	
	}


	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long arg)  {
		// The list's tag decides which handler runs; a list with any other tag is ignored.
		String tag = (String) av.getTag();
		if(tag == "transList"){
			onTransListItemClick(position);
		}
		else if(tag == "recitationList"){
			onRecitationListItemClick(view, position);
		}
		else if(tag == "audioList"){
			onAudioListItemClick(position);
		}
	}

	@Override
	public void onClick(View view) {
	}


	/**
	 * With displayed false the audio bar opens fresh, showing exit instead of stop. With displayed
	 * true it restores the play or pause state saved under recitationStatus, defaulting to
	 * playing; any other saved status leaves the buttons as they are. Both paths lock the bar.
	 */
	public void showAudioBar(boolean displayed) {
		if(!displayed){
			exitRecitation.setVisibility(View.VISIBLE);
			stopRecitation.setVisibility(View.GONE);
			optionsBar.hide();
			audioBar.show();	
		}else if(displayed){
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();
			if(recitationStatus.equals("playing")){
				this.onAudioButtonClick(true, false, false);
	        }else if (recitationStatus.equals("paused") ){
	        	this.onAudioButtonClick(false, true, false);
	        }
		}
		lockAudioBar = true;
	}


	/**
	 * Same as the true branch of showAudioBar; when displayed is false nothing changes, not even
	 * lockAudioBar.
	 */
	public void updateAudioBar(boolean displayed) {
		if(displayed){
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();	
			if(recitationStatus.equals("playing")){
				this.onAudioButtonClick(true, false, false);
	        }else if (recitationStatus.equals("paused") ){
	        	this.onAudioButtonClick(false, true, false);
	        }
		  lockAudioBar = true;	
		}
	}

	

}
