/*
 * Applies a downloaded translation to the database on the service's worker thread. makeUpdateFile
 * turns the translation text on external storage into an intermediate file with its footnotes
 * pulled out, then into one SQL UPDATE per line. updateDatabase then runs those lines through
 * DatabaseHelper. max, filled by the first step, and counter, advanced by the second, drive the
 * progress notification built by initiateNotificationBar. Reaching 100% posts a toast through
 * handler, and saveFile records the server date only when both steps succeed.
 */
package com.garvalix.ipersian;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garvalix.ipersian.util.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TranslationUpdateService extends IntentService {
	private Context context;
    private NotificationManager nm;
    private Notification noti;
	/**
	 * Total number of statements written by makeUpdateFile, used as the denominator in updateNoti.
	 */
	private int max;
	/**
	 * A random id from 0 to 99 per service instance, shared by the first notification and every
	 * later update of it.
	 */
	private final int STATUS_BAR_NOTIFICATION= (int) (Math. random() * 100); 

	/**
	 * Number of SQL lines executed so far, which reaches max after the last line.
	 */
	private int counter=0;
	private String date="";
    
    /**
     * Created with the service on the main thread, so the toast runs there even though t posts its
     * message from another thread.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
	         Toast.makeText(getApplicationContext(), "بروزگذاری موفقانه انجام شد. فایل ترجمه مورخ ("+date+") مورد استفاده قرار میگیرد", Toast.LENGTH_LONG).show();
	}};
    
    /**
     * Only posts a message to handler; a Thread can be started just once, and updateNoti starts it
     * only at 100%.
     */
    Thread t = new Thread(){
    @Override
	public void run(){		    	
	    	Message myMessage = new Message(); 
	        Bundle resBundle = new Bundle();
	        resBundle.putString("status", "SUCCESS");
	        myMessage.obj = resBundle;
	        handler.sendMessage(myMessage);
		}  
	};
	
	private DatabaseHelper dbHelper=new DatabaseHelper(this,0);

	public TranslationUpdateService() {
		super("MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Must run first, because updateNoti later edits noti and its contentView.
		initiateNotificationBar();
		// the version is recorded only when the file was read and every statement ran
		if(makeUpdateFile() && updateDatabase())
			saveFile();
		
		stopSelf();
	}		
	
	public  void saveFile() {
       try{
           String filename = StaticInfo.LOG_FILE_NAME;
			FileOutputStream  outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
			// Any exception here, such as an unset date, is swallowed.
			outputStream.write(StaticInfo.server_translation_Date.getBytes());
            outputStream.close();
       }
       catch (Exception e) {
       }
	}
	
   private void initiateNotificationBar() {
	       nm =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	       
	       // What icon to display in the status bar
	       int icon = R.drawable.applogo;
	       // Simply a String to display in the status bar
	       CharSequence tickerText = "Updating Translation....";
	       
	       // The time to fire the notification, in this case right away
	       long when = System.currentTimeMillis();
	       
	       noti = new Notification(icon, tickerText, when);
	       
	       context = getApplicationContext();
	     
	       // Tapping the notification opens SplashScreen, and FLAG_AUTO_CANCEL removes it on that
	       // tap.
	       Intent notiIntent = new Intent(context, SplashScreen.class);
	       PendingIntent pi = PendingIntent.getActivity(context, 0, notiIntent, 0);
	       noti.flags |= Notification.FLAG_AUTO_CANCEL;
	       
	       CharSequence title = "Initialize Update Translation...";
	
	       // Create a new RemoteViews to specify the views to be inflated as the content.
	       RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.noti);        
	       contentView.setImageViewResource(R.id.status_icon, R.drawable.applogo);
	       contentView.setTextViewText(R.id.status_text, title);
	       // The bar starts determinate at 0 of 100.
	       contentView.setProgressBar(R.id.status_progress, 100, 0, false);
	
	       //Now let's set this as the content view
	       noti.contentView = contentView;
	       noti.contentIntent = pi;
	       nm.notify(STATUS_BAR_NOTIFICATION, noti);

	}
	   
	public void updateNoti(int mCount) {
		
	    // With max 250, count 24 gives 9 and count 25 gives 10, so count 25 updates to 10%; count
	    // 26 also gives 10, but 25 already reached it, so 26 is skipped.
	    int percent=mCount*100/max;
	    // each tenth shows once, at the first count that reaches it
	    if(percent%10==0 && (mCount-1)*100/max<percent){
	        
	        
	        if(percent==100){
	            CharSequence title = "Update Completed Successfuly";
	            noti.contentView.setTextViewText(R.id.status_text, title);
	            noti.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
	            nm.notify(STATUS_BAR_NOTIFICATION, noti);
	            
	            // Copied here so the toast text uses the date current when completion was reached.
	            date=StaticInfo.server_translation_Date;
	            t.start();
	        }else{
	        	CharSequence title = "Updating Translation : "+percent+"%";
	            noti.contentView.setTextViewText(R.id.status_text, title);
	            noti.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
	            nm.notify(STATUS_BAR_NOTIFICATION, noti);

	        }
	        
	    }
	}

	private boolean makeUpdateFile(){
		
		try {
			 // Reads from the Quran iPersian folder on external storage; a missing file ends in
			 // FileNotFoundException and a false result.
			 File translationFile = new File(Environment.getExternalStorageDirectory(),"Quran iPersian/"+StaticInfo.TRANSLATION_FILE_NAME+".txt");
			 
			 BufferedReader br = new BufferedReader(new FileReader(translationFile));
		     
			 File updatingFile = new File(Environment.getExternalStorageDirectory(),"Quran iPersian/"+StaticInfo.UPDATING_FILE_NAME+".txt");
			 BufferedWriter bw = new BufferedWriter(new FileWriter(updatingFile));
		     
			 String strLine;
			 boolean ok=false; 
		     String footline="";
		     int startPos;
		     int endPos;
		     ArrayList <String> foot= new ArrayList<String>();
		     while((strLine = br.readLine()) != null){
		        
		         int footnoteCnt=1;
		         String footnote;
		         
		         // move inline [[(...)]] footnotes out of the verse, numbering them {1}, {2}, ...
		         while(strLine.contains("[[(") || strLine.contains(")]]") ){
		             ok=true;
		             // For ab[[(x)]]c, "]]" is at index 7 so endPos is 6, and "[[(" is at index 2
		             // so startPos is 5, which makes the footnote x.
		             endPos=(strLine.indexOf("]]")-1);
		             startPos=(strLine.indexOf("[[(")+3);
		
		             if(endPos<startPos){
		                 endPos=startPos;
		                 startPos=endPos;
		             }
		             footnote=strLine.substring(startPos,endPos ) ;              
		
		             // After both replacements the line reads ab{x}c; the next step renumbers it
		             // to ab{1}c, and foot receives "{1}- x".
		             strLine = strLine.replaceFirst(Pattern.quote("[[("),"{");
		             strLine = strLine.replaceFirst(Pattern.quote(")]]"),"}");
		             
		
		             
		
		             strLine = strLine.replaceFirst(Pattern.quote("{"+footnote+"}"),"{"+(footnoteCnt)+"}");
		             foot.add("{"+footnoteCnt+"}- "+footnote);
		             footnoteCnt++;
		
		         }
		         bw.write(strLine);
		         bw.newLine();
		         
		
		
		
		
		         // Footnotes are written on the line right after their verse, each one preceded by
		         // a tab.
		         if(ok==true){
		             ok=false;
		             while(!foot.isEmpty( )){
		                 footline+="\t"+(foot.remove(0));
		
		             }
		
		             bw.write(footline);
		             bw.newLine();
		
		             footline="";
		         }
		     }
		     bw.close();
		     br.close();
		
			 BufferedReader updatingReader = new BufferedReader(new FileReader(updatingFile));
			 
			 File sqlFile= new File(Environment.getExternalStorageDirectory(),"Quran iPersian/"+StaticInfo.UPDATING_SQL_FILE_NAME+".txt");
			 BufferedWriter sqlWriter = new BufferedWriter(new FileWriter(sqlFile));
			
			 String receiveString;
			 int i=1;
			 while( (receiveString = updatingReader.readLine()) != null ){
				 String statement;
				 receiveString.replace('"', '^');
				 // Any line containing "}-" counts as a footnote line and does not advance i.
				 if(receiveString.contains("}-")){
					max++;
					// footnote lines belong to the verse written just before them
					statement="UPDATE qSurahContent SET footnotes="+DatabaseUtils.sqlEscapeString(receiveString)+" WHERE _id="+(i-1)+";";
					sqlWriter.write(statement);
					sqlWriter.newLine();
				}else{
					
					// a verse writes two statements below
					max+=2;
					// sqlEscapeString wraps the text in single quotes and doubles any quote inside
					// it, so the text can be placed directly in the statement.
					String quotedContent=DatabaseUtils.sqlEscapeString(receiveString);
					// The <> condition leaves rows whose text already matches untouched.
					statement="UPDATE qSurahContent SET surahContentEnglish="+quotedContent+" WHERE _id="+i+" AND surahContentEnglish <> "+ quotedContent +" ;";
					sqlWriter.write(statement);
					sqlWriter.newLine();
					
			         // strip Arabic diacritics for the plain text column
			         if(receiveString.contains("َ")){ 
			        	 receiveString = receiveString.replaceAll("َ", ""); 
			         }
			         if(receiveString.contains("ً")){ 
			        	 receiveString = receiveString.replaceAll("ً", ""); 
			         }
			         if(receiveString.contains("ُ")){ 
			        	 receiveString = receiveString.replaceAll("ُ", ""); 
			         }
			         if(receiveString.contains("ِ")){ 
			        	 receiveString = receiveString.replaceAll("ِ", ""); 
			         }
			         if(receiveString.contains("ّ")){ 
			        	 receiveString = receiveString.replaceAll("ّ", ""); 
			         }
			         if(receiveString.contains("ْ")){ 
			        	 receiveString = receiveString.replaceAll("ْ", ""); 
			         }
			        if(receiveString.contains("ٍ")){ 
			        	receiveString = receiveString.replaceAll("ٍ", ""); 
			        }
			        if(receiveString.contains("ٌ")){ 
			        	receiveString = receiveString.replaceAll("ٌ", ""); 
			        }
			        if(receiveString.contains("ٓ")){ 
			        	receiveString = receiveString.replaceAll("ٓ", ""); 
			        }
			        
			        String quotedPlain=DatabaseUtils.sqlEscapeString(receiveString);
			        statement="UPDATE qSurahContent SET surahContentEnglishPlain="+quotedPlain+" WHERE _id="+i+" AND surahContentEnglishPlain <> "+ quotedPlain +" ;";
			        sqlWriter.write(statement);
					sqlWriter.newLine();
					// i advances only on verse lines, so the n-th verse line updates _id n.
					i++;
				}
					
			 }
			 sqlWriter.close();
			 updatingReader.close();
			 // The inputs are removed only after the SQL file is complete; on an exception both
			 // files stay and false is returned.
			 translationFile.delete();
			 updatingFile.delete();
			 return true;
		 } catch (FileNotFoundException fe) {
			 fe.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 return false;
	}
	
	private boolean updateDatabase(){
		dbHelper.initiateUpdateTranslation();
		try {
			 File sqlFile= new File(Environment.getExternalStorageDirectory(),"Quran iPersian/"+StaticInfo.UPDATING_SQL_FILE_NAME+".txt");
			 BufferedReader br = new BufferedReader(new FileReader(sqlFile));
			 String strLine;

			 // Each line is one statement, and counting them here matches how max was built, so
			 // the last line gives 100%.
			 while ((strLine = br.readLine()) != null) {
				 dbHelper.updateTranslation(strLine);
				 counter++;
				 updateNoti(counter);
				 Log.d("TranslationUpdate",""+counter);
			 }
			    
			 br.close();
			 // The SQL file is deleted only after every line has run; any exception keeps the file
			 // and returns false, so saveFile is skipped.
			 sqlFile.delete();
			 return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

}
