/*
 * Runs the launch screen: onCreate builds the views and checks connectivity, then initiate either
 * installs the bundled database in an InstallDatabase task with a progress bar, or waits on a
 * background thread before opening MainMenu when the flag for the current dbVersion is already
 * set. Both paths end by finishing this activity and starting MainMenu. When the device is online,
 * a FileDownloader is also started for the translation version file. Preferences are shared
 * through pref, and its keys dbInstalled plus dbVersion, prefClear plus appVersion, and
 * lastDbVersion decide which path runs and how progress is shown.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalix.ipersian.util.DatabaseHelper;

import java.io.FileOutputStream;
import java.io.IOException;

public class SplashScreen extends Activity{	
 
   // Splash screen timer
   protected int splashTime = 3000; 
   /**
    * Cleared by a touch, after which the splash thread stops waiting and opens MainMenu at once.
    */
   protected boolean active = true;
   protected TextView appName;
   protected PackageInfo packageInfo = new PackageInfo();
   protected PreferencesWrapper pref;
   /**
    * Forms part of the prefClear key, so the one-time clear in checkPrefClear is tracked per value
    * of this field.
    */
   protected int appVersion = packageInfo.versionCode;
   /**
    * Forms the dbInstalled key, so raising DatabaseHelper.dbVersion makes checkDatabaseStatus take
    * the install path once more.
    */
   protected int dbVersion=DatabaseHelper.dbVersion;
   protected NotificationManager mNotificationManager;
   /**
    * A fixed id, so each call to showNotification replaces the earlier notification instead of
    * adding another.
    */
   protected int NOTIFICATION_ID=100;
   private ProgressBar progressBar;
   private LinearLayout progressLayot;
   private TextView progressTitle;
   private BroadcastReceiver downloadReceiver;
private TextView progressPercent;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
	   // Preferences are created and display settings applied before setContentView inflates the
	   // layout.
	   pref = new PreferencesWrapper(this);
	   pref.loadDisplaySettings(this);
	   	
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.splash_screen); 
	   
	   appName = (TextView)findViewById(R.id.iAndroidQuran);
	   
	   Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/splash_screen_font.otf");
	   appName.setTypeface(tf);
	   
	   progressLayot=(LinearLayout)findViewById(R.id.spalsh_screen_progress_layout);
	   progressBar=(ProgressBar)findViewById(R.id.splash_screen_progress);
	   
	   progressTitle=(TextView)findViewById(R.id.splash_screen_progress_title);
	   progressPercent=(TextView)findViewById(R.id.splash_screen_progress_percentage);
	   progressTitle.setText(getText(R.string.installDBMessage));
	   // The bar runs from 0 to 1000 so onProgressUpdate can show tenths of a percent; doProgress
	   // scales raw counts into this range.
	   progressBar.setMax(1000);
	   
	   
	   // Starts the whole launch flow, and every path through it ends in MainMenu.
	   checkTranslationVersion();
	   
   }
   
   /**
    * Overwrites the private file named by LOG_FILE_NAME with a fixed text;
    * TranslationUpdateService.saveFile writes the server date to the same file name. Any error is
    * ignored.
    */
   public  void saveFile() {
       try{
           String filename = StaticInfo.LOG_FILE_NAME;
			FileOutputStream  outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write("10-10-2010".getBytes());
            outputStream.close();
       }
       catch (Exception e) {
       }
   }
   
   @Override
   public void onAttachedToWindow() {
       super.onAttachedToWindow();
       // Asks for a 32-bit RGBA surface once the window exists.
       getWindow().setFormat(PixelFormat.RGBA_8888);
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent evt) {
       // Only a press changes state, while returning true consumes every touch event.
       if(evt.getAction() == MotionEvent.ACTION_DOWN) {
           active = false;
       }
       return true;
   }
   
   private void checkDatabaseStatus(){
	   
	   // A missing key reads as false, so a fresh install or a new dbVersion takes the install
	   // path.
	   boolean dbStatus=pref.getPrefObj().getBoolean("dbInstalled"+dbVersion, false);
	   
	   if(dbStatus==false){
		   new InstallDatabase().execute();
	   }else{
		   // thread for displaying the SplashScreen
		    Thread splashTread = new Thread() {

		        @Override
		        public void run() {
		            	 int waited = 0;
		            	 
					       try {
					              // Sleeps in 100 ms steps, so with splashTime 3000 the loop runs
					              // at most 30 times; a touch clears active and the loop exits on
					              // its next check.
					              while(active && (waited < splashTime)) {
					                  sleep(100);
					                  if(active) {
					                      waited += 100;
					                  }
					              }
					       } catch(InterruptedException e) {
					           // do nothing
					       } finally {
					           // Runs even after an interruption, so MainMenu always opens; finish
					           // is called before startActivity, both from this worker thread.
					           finish();
					           Intent intent = new Intent(getApplicationContext(), MainMenu.class);
					    	   startActivity(intent);
					       }
					    }
		    };
		    
		splashTread.start();	   
	   }
   }
   
   public void showNotification() {
       mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
       
       // What icon to display in the status bar
       int icon = R.drawable.applogo;
       // Simply a String to display in the status bar
       CharSequence tickerText = "";
       // The time to fire the notification, in this case right away
       long when = System.currentTimeMillis();
       
       Notification notification =new Notification(icon, tickerText, when);
       
       Context context = getApplicationContext();
     
       // Note: using getText from within an Activity
       CharSequence contentTitle = getText(R.string.splashNotiTitle);
       CharSequence contentText = getText(R.string.splashNotiSummary);

           /*
            * Create a new intent to be opened when the user clicks
            * the notification in the status bar.
            */
       Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://project-page.example/"));
       // Opens a fixed web page through the VIEW action when the notification is tapped; request
       // code and flags are both 0.
       PendingIntent contentIntent= PendingIntent.getActivity(this, 0, browserIntent, 0);
      
       notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
       
       // Pass a unique integer ID that can be used to cancel or update the notification later.
       mNotificationManager.notify(NOTIFICATION_ID, notification);
   }

   private void checkTranslationVersion(){
	   ConnectionDetector con=new ConnectionDetector(getApplicationContext());
       boolean isConnected=con.isConnectingToInternet();
       if(isConnected==true){
    	   // initiate runs before the download is started, so the database and splash path never
    	   // wait for the network.
    	   initiate();
    	   
    	   // Fetches the remote version file into local storage under the name VERSION_FILE_NAME.
    	   new FileDownloader(getApplicationContext(),StaticInfo.VERSION_FILE_URL,StaticInfo.VERSION_FILE_NAME).execute();
       }
       else{
    	   Toast.makeText(getApplicationContext(), R.string.nointernetconnection, Toast.LENGTH_SHORT).show();
    	   initiate();
       }
   }
   
   private void initiate(){
	   // The install task or splash thread starts first, preferences may then be cleared while it
	   // runs, and the notification is shown last.
	   checkDatabaseStatus();
	   checkPrefClear();
	   showNotification();
   }
   
   
   private void checkPrefClear(){
	   // Keyed on appVersion, so the clear happens once per value of that field.
	   boolean prefCleared=pref.getPrefObj().getBoolean("prefClear"+appVersion, false);
	   
	   if(prefCleared==false){
		   SharedPreferences.Editor editor = pref.getPrefObj().edit();
		   // Removes every key of the object getPrefObj returns, and that object also holds the
		   // dbInstalled and lastDbVersion keys read in this class.
		   editor.clear();
		   editor.commit();
		   
		   // Written after the clear, so this marker survives it.
		   pref.setBooleanPref("prefClear"+appVersion, true);
	   }
   }

    /**
     * Installs the bundled database while showing its progress.
     */
    public class InstallDatabase extends AsyncTask<String, Integer, Void> {
    	private DatabaseHelper myDbHelper;
    	private boolean installed;
    	
    	@Override
    	protected void onPreExecute(){
    		// Locked to portrait during the copy so a rotation does not recreate the activity
    		// whose views this task updates; onPostExecute restores sensor orientation.
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		appName.setVisibility(View.GONE);
    		progressLayot.setVisibility(View.VISIBLE);
    		myDbHelper = new DatabaseHelper(SplashScreen.this,this,pref);
    		setIndicatorType();
    	}
    	
    	@Override
		protected Void doInBackground(String... params) {
			try {
				// installed becomes true only if the copy finishes without an exception.
				myDbHelper.createDataBase();
				installed = true;
			} catch (SQLException sql) {
				Log.e("SQL",""+sql);
			} catch (IOException ioe) {
				Log.e("COPY ERROR",""+ioe);
			}
			
			try {
				// The open is tried even after a failed copy, and an open failure sets installed
				// back to false.
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				Log.e("sqle",""+sqle);
				installed = false;
			}
			return null;
    	}
    	
    	public void doProgress(int value){
    		// Scales a raw count against 13904 onto the 0 to 1000 bar, so 6952 gives 500 and shows
    		// as 50%.
    		int finalValue=(value*1000)/13904;
    		publishProgress(finalValue);
    	}
    	
    	private void setIndicatorType(){
    		
    		String lastVersion=pref.getPrefObj().getString("lastDbVersion", "0");
    		// A missing lastDbVersion reads as "0" and gives a determinate bar; any stored version
    		// gives an indeterminate one.
    		if(lastVersion.equals("0")){
    			progressBar.setIndeterminate(false);
    		}else{
        		progressBar.setIndeterminate(true);
    		}
    		
    	}
    	
    	@Override    
    	protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			// Integer division, so a value of 537 shows as 53%.
			progressPercent.setText(values[0]/10+"%");
    	}
    	
    	protected void onPostExecute(Void result){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    		// a failed copy, upgrade or open is not recorded, so the next start tries again
    		if(installed)
    			pref.setBooleanPref("dbInstalled"+dbVersion, true);
		    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
		    // The helper is closed before MainMenu starts, and finish removes the splash from the
		    // back stack.
		    myDbHelper.close();
    	    startActivity(intent);
    	    finish();
    	}

    }

	public void onBackPressed(){
		super.onBackPressed();
		// Unregisters only when a receiver has been set.
		if(downloadReceiver != null){
			unregisterReceiver(downloadReceiver);
		}
	}
}
