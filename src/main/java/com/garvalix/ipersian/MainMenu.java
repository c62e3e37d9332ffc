/*
 * Builds the start screen: it applies the stored window settings, sizes a title bar and four
 * buttons from the display size, slides the buttons in, and sends taps and options-menu choices to
 * other activities. In onCreate the window settings come first, then the layout, then sizing,
 * animation, typeface, labels and listeners. Each button's listener calls a private method that
 * starts one screen with a custom transition. Search and preferences can also be reached from the
 * options menu, which also offers sharing and an about screen.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

public class MainMenu extends Activity{
	
    /**
     * References to the four menu buttons. They are bound in onCreate, where each one is resized,
     * animated and given a typeface, a label and a click handler.
     */
    private Button browsebt;
	private Button searchbt;
	private Button bookmarksbt;
	private Button preferencesbt;
	
	
	/**
	 * Suppresses deprecation warnings from the display-size lookup below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because requesting one after
        // the content is set throws. This call and the settings loaded next therefore come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PreferencesWrapper pref = new PreferencesWrapper(this);
        // Applies the stored fullscreen and orientation settings to this activity before the
        // layout is inflated.
        pref.loadDisplaySettings(this);
        
        setContentView(R.layout.mainpage);
        
        WindowManager wmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wmanager.getDefaultDisplay();
		
		Point outSize = new Point();
		// outSize receives the display width and height in pixels, which is the base for every
		// size set below.
		display.getSize(outSize);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.titleBarLayout);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The title bar is one fourteenth of the screen height by integer division; for example, a
        // screen 1920 px tall gives 137 px.
        params.height = outSize.y/14;
        layout.setLayoutParams(params);

        
        browsebt = (Button) findViewById(R.id.browsebysurah_button);
        searchbt = (Button) findViewById(R.id.search_button);
        bookmarksbt = (Button) findViewById(R.id.bookmarks_button);
        preferencesbt = (Button) findViewById(R.id.preferences_button);
        
        ViewGroup.LayoutParams params1  = browsebt.getLayoutParams();
        // Each button is half the screen wide and a tenth of it tall; on a 1080x1920 screen that
        // is 540x192 px.
        params1.width = outSize.x/2;
        params1.height = outSize.y/10;
        browsebt.setLayoutParams(params1);
        // vel scales the animation length at 500 ms per step, so the buttons finish at 500, 1000,
        // 1500 and 2000 ms in turn. Browse and bookmarks enter from the right; search and
        // preferences enter from the left.
        int vel = 1;
        // The slide distance equals the button width, so each button starts one button-width away
        // from its place.
        slideToLeft(browsebt,params1.width, vel);

        ViewGroup.LayoutParams params2  = bookmarksbt.getLayoutParams();
        params2.width = outSize.x/2;
        params2.height = outSize.y/10;
        bookmarksbt.setLayoutParams(params2);
        vel = 2;
        slideToLeft(bookmarksbt,params2.width,vel);
        
        ViewGroup.LayoutParams params3  = searchbt.getLayoutParams();
        params3.width = outSize.x/2;
        params3.height = outSize.y/10;
        searchbt.setLayoutParams(params3);
        vel = 3;
        slideToRight(searchbt,params3.width,vel);

        ViewGroup.LayoutParams params4  = preferencesbt.getLayoutParams();
        params4.width = outSize.x/2;
        params4.height = outSize.y/10;
        preferencesbt.setLayoutParams(params4);
        vel = 4;
        slideToRight(preferencesbt,params4.width,vel);
        
        Typeface nazli = Typeface.createFromAsset(getAssets(),"fonts/Nazli.ttf");
        Typeface nazlib = Typeface.createFromAsset(getAssets(),"fonts/nazlib.ttf");		// Bolded Nazli (Nazli Bold)

        // All four buttons use the bold face.
        browsebt.setTypeface(nazlib);
        searchbt.setTypeface(nazlib);
        bookmarksbt.setTypeface(nazlib);
        preferencesbt.setTypeface(nazlib);
        
        browsebt.setText("فهرست سوره ها");
        searchbt.setText("جستجو");
        bookmarksbt.setText("نشان گذاری");
        preferencesbt.setText("تنظیمات");
        
        // Each listener only forwards to a private method that starts the matching screen.
        browsebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browseClicked();
			}
        });
        searchbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchClicked();
			}
        });
        bookmarksbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bookmarksClicked();
			}
        });
        preferencesbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferencesClicked();
			}
        });
    }

    private void browseClicked(){
		Intent intent = new Intent(this, HomeActivity.class);		
		startActivity(intent);
		// This call must follow startActivity so that the custom enter and exit animations replace
		// the default transition.
		overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);

	}   
    
    private void searchClicked(){
		Intent searchIntent = new Intent(this, SearchQuran.class);
		startActivity(searchIntent);
		overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	} 

	private void preferencesClicked(){
		Intent intent = new Intent(this, Preferences.class);
		// Request code 1 marks the result that comes back from the preferences screen.
		startActivityForResult(intent,1);
        overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	} 
	
	private void bookmarksClicked(){
			Intent intent = new Intent(this, HomeActivity.class);
			// The only difference from browseClicked is this initial_tap extra with the value 1.
			intent.putExtra("initial_tap",1);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	}
	
    @Override
 	protected void onResume() {
 		super.onResume();

 	}

 	
 	public void slideToRight(View view, int scr_witdh,int vel){
 		// The view starts offset by scr_witdh to the left (negative x) and moves to its layout
 		// position. Fill-after keeps it at the end point once the animation ends.
 		TranslateAnimation animate = new TranslateAnimation(-scr_witdh,0,0,0);
 		animate.setDuration(500*vel);
 	 	animate.setFillAfter(true);
 	 	view.startAnimation(animate);
 	}   
 	
 	
 	public void slideToLeft(View view,int scr_witdh,int vel){

 		// Mirror of slideToRight: the start offset is positive, so the view enters from the right.
 		TranslateAnimation animate = new TranslateAnimation(scr_witdh,0,0,0);
 		
 		animate.setDuration(500*vel);
 	 	animate.setFillAfter(true);
 	 	view.startAnimation(animate);
 	}     
 	
 	
 	
	/**************************************************************/
 	/*********** TOP MENU ***************** ***************/
 	/**************************************************************/

  	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		MenuInflater inflater = getMenuInflater();
 		// Fills the options menu from R.menu.menu; returning true makes the menu show.
 		inflater.inflate(R.menu.menu, menu);
 		return true;
 	}
 	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		Intent intent;
 		
 		// Handle item selection
 		switch (item.getItemId()) {
	        case R.id.search:
				Intent searchIntent = new Intent(this, SearchQuran.class);
				startActivity(searchIntent);
				overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	            return true;
	            
	        case R.id.share:
				// Plain-text share. createChooser lets the user pick the receiving app, under the
				// title from R.string.menuShare.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT,"Quran iPersian");
				i.putExtra(Intent.EXTRA_TEXT,"دوستان گرامی!\n"+
										"برنامۀ Quran iPersian را برای موبایل های اندروید از نشانی زیر دانلود نموده میتوانید. "+
										"در این برنامه یکی از ترجمه های کهن قرآن مجید را که به فارسی موزون و مسجع نبشته شده است مطالعه نموده میتوانید. "+
										"این ترجمۀ تفسیری اثر نجم الدین امام ابوحفص نسفی – عالم مشهور قرن پنجم هجری – میباشد. "+
										"در این برنامه قابلیت جستجو هم در متنِ عربی قرآن کریم و هم در متنِ ترجمۀ فارسی آن موجود است. "+
										"لینک "+
										"Google Play "+
										"برای این برنامه در وبسایت زیر نشر گردیده است: "+
										"http://website.example"+" ");
				startActivity(Intent.createChooser(i, getString(R.string.menuShare)));
	            return true;
	            
	        case R.id.pref:
				intent = new Intent(this, Preferences.class);
				startActivityForResult(intent,1);
		        // When opened from the menu, preferences use a slide-down enter animation instead
		        // of the slide-left that the button uses.
		        overridePendingTransition(R.anim.slide_down_show, R.anim.slide_left_hide);
	            return true;
	            
	        case R.id.about:
				// Opens the about screen with no extras.
				intent = new Intent(this, AboutUs.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	            return true;

	        default:
	            break;
 		}
		return true;
	}	
  	
}
