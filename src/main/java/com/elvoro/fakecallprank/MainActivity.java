/*
 * The user enters a name and number, optionally picks a photo, and taps a delay button;
 * startFakeCall packs these into an intent and sets a wake-up alarm that later opens the ringing
 * screen. decodeUri is shared with the ringing screen to load pictures at reduced size. After each
 * scheduled call an interstitial starts loading and onReceiveAd shows it when ready. onCreate must
 * run first, since it sets the fields the other methods use.
 */
package com.elvoro.fakecallprank;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.util.Calendar;

public class MainActivity extends Activity implements AdListener {

	private InterstitialAd interstitialAds = null;
	public static final String EXTRAS_NAME = "name";
	public static final String EXTRAS_NUMBER = "number";
	public static final String EXTRAS_SECONDS = "seconds";
	public static final String EXTRA_IMAGE_URI = "imageUri";

	private AlarmManager alarmManager;

	private Uri selectedImageUri;

	private static final int SELECT_PHOTO = 134;

	private ImageView contactImageView;

	/**
	 * Decodes in two passes from two separate streams, because the first pass consumes its stream.
	 */
	public static Bitmap decodeUri(Context context, Uri selectedImageUri)
			throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(context.getContentResolver()
				.openInputStream(selectedImageUri), null, options);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 140;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;
		int scale = 1;

		// Halves while both halves stay at least 140. Example: 1000x800 becomes 500x400 (scale 2),
		// then 250x200 (scale 4), then stops because 125 is below 140, so it decodes at about
		// 250x200.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;

			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeStream(context.getContentResolver()
				.openInputStream(selectedImageUri), null, o2);

	}

	private void startFakeCall(int seconds) {

		Intent intent = new Intent(this, CallRinging.class);
		intent.putExtra(EXTRAS_SECONDS, seconds);
		
		EditText mName = (EditText) findViewById(R.id.nameEditText);
		intent.putExtra(EXTRAS_NAME, mName.getText().toString());
		
		EditText mNumber = (EditText) findViewById(R.id.numberEditText);
		String number = mNumber.getText().toString();
		
		// A number is required and nothing is scheduled without one; the name may be empty.
		if (number == null || number.equals("")) {
			Toast.makeText(this, "Please, Enter a number", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra(EXTRAS_NUMBER, number);
			
			if (selectedImageUri != null) {
				intent.putExtra(EXTRA_IMAGE_URI, selectedImageUri.toString());
			}

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent with fresh extras,
			// and an alarm set for an equal PendingIntent replaces the earlier one, so only the
			// latest call stays pending.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Fires at wall-clock now plus the delay and wakes the device; 1800 seconds gives
			// 1,800,000 ms, well inside int range.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis() + (seconds * 1000),
					pendingIntent);
			Toast.makeText(this, "Fake Call Scheduled...!!", Toast.LENGTH_SHORT).show();
			displayInterstitial();
		}
	}

	// Display an interstitial ad
	public void displayInterstitial() {
		// Create ad request.
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial.
		adRequest.addTestDevice("5554");
		// Loading is asynchronous; the ad is shown from onReceiveAd, not here.
		interstitialAds.loadAd(adRequest);
	}
	/**
	 * Delay in seconds; the handlers below pass 45, 120, 600 and 1800.
	 */
	public void fifteenSeconds(View view) {
		startFakeCall(15);
	}

	public void fourtyFiveSeconds(View view) {
		startFakeCall(45);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
 
		// A cancelled pick keeps the previously selected image.
		if (resultCode != RESULT_OK) {
			return;
		}
		// requestCode is not checked; selectContactImage is the only caller of
		// startActivityForResult in this class.
		selectedImageUri = imageReturnedIntent.getData();

		try {
			contactImageView.setImageBitmap(decodeUri(this, selectedImageUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create adView
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
				
		// Create the InterstitialAds and set the adUnitId.
		interstitialAds = new InterstitialAd(this,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Set the listener to use the callbacks below.
		interstitialAds.setAdListener(this);
		
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		contactImageView = (ImageView) findViewById(R.id.contactImageView);

	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {
		if (interstitialAds.isReady()) {
			interstitialAds.show();
		}

	}

	public void selectContactImage(View view) {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		startActivityForResult(pickPhoto, SELECT_PHOTO);
	}

	public void tenMinutes(View view) {
		startFakeCall(600);
	}

	public void thirtyMinutes(View view) {
		startFakeCall(1800);
	}

	public void twoMinutes(View view) {
		startFakeCall(120);
	}
}
