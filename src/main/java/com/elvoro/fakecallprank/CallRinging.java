/*
 * Shows the ringing call screen that the alarm launches: it plays the default ringtone, keeps the
 * screen on, and fills name, number and a downsampled photo from the intent extras. Answering
 * stops the ring and passes the same extras to the answered-call screen; declining stops the ring
 * and closes.
 */
package com.elvoro.fakecallprank;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;

public class CallRinging extends Activity{

	private Ringtone ringtone;

	
	public void displayInterstitial() {
	}
	public void answerCall(View view){
		// getRingtone can return null when no default ringtone resolves, so every stop is guarded.
		if (ringtone != null) ringtone.stop();
		Intent intent = new Intent(CallRinging.this, CallPickedUp.class);
		// Copies every extra of the launching intent, so name, number and image URI reach the next
		// screen unchanged.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
	public void declineCall(View view){
		displayInterstitial();
		if (ringtone != null) ringtone.stop();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ring when the screen goes away without either button being pressed.
		if (ringtone != null) ringtone.stop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incommingcall_htcone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
		if (ringtone != null) ringtone.play();
		Intent intent = getIntent();
			
		TextView mName = (TextView)findViewById(R.id.person_name);
		mName.setText(intent.getStringExtra(MainActivity.EXTRAS_NAME));
		
		TextView mNumber= (TextView)findViewById(R.id.phone_number);
		mNumber.setText(intent.getStringExtra(MainActivity.EXTRAS_NUMBER));
		
		ImageView imageView = (ImageView)findViewById(R.id.Person_photo);
		
		String imageUri = intent.getStringExtra(MainActivity.EXTRA_IMAGE_URI);
		
		if (imageUri == null || imageUri.equals("")) {
			imageView.setImageResource(R.drawable.htc_one_head_photo);
		}
		
		if (imageUri != null) {
			Uri selectedImageUri = Uri.parse(imageUri);
			
			try {
				// decodeUri shrinks the image before loading; a missing file falls back to the
				// default head photo.
				imageView.setImageBitmap(MainActivity.decodeUri(this, selectedImageUri));
			} catch (FileNotFoundException e) {
				imageView.setImageResource(R.drawable.htc_one_head_photo);
				e.printStackTrace();
			}
		}

	}
}
