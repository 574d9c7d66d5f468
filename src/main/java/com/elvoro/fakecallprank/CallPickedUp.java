/*
 * Shows the answered-call screen: it fills name, number and photo from the extras that the ringing
 * screen forwards, keeps the screen on, and runs a once-per-second Timer that writes a growing
 * HH:MM:SS call length. The Timer is created in onCreate and cancelled by both the end-call button
 * and onDestroy, so ticks stop once the screen goes away.
 */
package com.elvoro.fakecallprank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CallPickedUp extends Activity {

	/**
	 * Static, so it is shared by every instance; onCreate resets it to zero before the timer
	 * starts.
	 */
	private static long elapsedTime;
	private TextView elapsedTimeTextView;
	private Timer timer;
	
	public void displayInterstitial() {
	}
	public void endCall(View view){
		displayInterstitial();
		timer.cancel();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomingcall_pickup_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		
		TextView mName = (TextView) findViewById(R.id.nametext);
		mName.setText(intent.getStringExtra(MainActivity.EXTRAS_NAME));
		
		TextView mNumber = (TextView) findViewById(R.id.mobilenotext);
		mNumber.setText(intent.getStringExtra(MainActivity.EXTRAS_NUMBER));
		
		ImageView imageView = (ImageView) findViewById(R.id.image0);
	
		String imageUri = intent.getStringExtra(MainActivity.EXTRA_IMAGE_URI);
		
		if (imageUri == null || imageUri.equals("")) {
			imageView.setImageResource(R.drawable.abc_list_selector_background_transition_holo_light);
		}
		elapsedTime  = 0;
		elapsedTimeTextView  = (TextView) findViewById(R.id.timertext);

		timer = new Timer();
		// The first tick comes after one second and then every second, so the display starts at
		// 00:00:01.
		timer.scheduleAtFixedRate(new TimerTask() {
		  @Override
		  public void run() {

		   // code to run in Ui thread

		     runOnUiThread(new Runnable() {

		        @Override
		        public void run() {
		           // TimerTask runs on the Timer's own thread, so counting and the text update are
		           // posted to the UI thread, which must own view changes.
		           elapsedTime = elapsedTime + 1000;
		           // Example: 3,725,000 ms gives secs 5, mins 2, hours 1, shown as 01:02:05; hours
		           // wrap back to 0 after 24.
		           int secs = (int) (elapsedTime / 1000) % 60;
		           int mins = (int) ((elapsedTime / 60000) % 60);
		           int hours = (int) ((elapsedTime / 3600000) % 24);

		           elapsedTimeTextView .setText(String.format("%02d:%02d:%02d", hours,mins, secs));
		        }    
		    });
		  }
		}, 1000, 1000);

		
		
		if (imageUri != null) {
			Uri selectedImageUri = Uri.parse(imageUri);
			
			try {
				imageView.setImageURI(selectedImageUri);
			} catch ( Exception e) {
				imageView.setBackgroundResource(R.drawable.htc_one_head_photo);
				e.printStackTrace();
			}
		}

	}
}
