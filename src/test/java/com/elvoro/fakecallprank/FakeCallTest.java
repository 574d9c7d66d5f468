/*
 * Robolectric tests that drive the prank app from its launcher screen through scheduling a fake
 * call, picking a contact photo, the ringing screen and the in-call screen with its running timer.
 * Helpers create blank PNG files of chosen sizes, start activities with the caller name "Mom" and
 * number "5551234", and read back text, bitmap widths and drawable resource ids. Tests that check
 * the timer drain the main looper while real time passes, so the posted tick callbacks run. The
 * call screen's private `ringtone` field and the static `elapsedTime` field are reached by
 * reflection, so those names must stay as they are.
 */
package com.elvoro.fakecallprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	/**
	 * Order matters: entry i pairs with the delay in seconds at index i of the `delays` array in
	 * the scheduling test.
	 */
	private static final int[] DELAY_BUTTONS = { R.id.fifteenSeconds, R.id.fourtyFiveSeconds, R.id.twoMinutes, R.id.tenMinutes, R.id.thirtyMinutes };

	/**
	 * Writes a blank RGB image of the given size to a temporary PNG and returns its file Uri, so
	 * decoding code sees real pixel dimensions.
	 */
	private static Uri photo(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/**
	 * Resolves the launcher activity through the package manager instead of naming it, so the test
	 * also fails if the manifest's launcher is not a MainActivity; the cast would throw.
	 */
	private static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> main = Class.forName(launch.getComponent().getClassName());
		return (MainActivity) Robolectric.buildActivity(main.asSubclass(Activity.class), launch).setup().get();
	}

	/**
	 * Any media data source gets a default MediaInfo instead of failing, and the ring stream
	 * volume is set to 5 before the screen is created.
	 */
	private static <T extends Activity> T call(Class<T> screen, Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		return Robolectric.buildActivity(screen, intent.putExtra(MainActivity.EXTRAS_NAME, "Mom")
				.putExtra(MainActivity.EXTRAS_NUMBER, "5551234")).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Throws ClassCastException when the view shows a resource drawable rather than a decoded
	 * bitmap.
	 */
	private static int width(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * The resource id the drawable was inflated from, used to recognise the default photos.
	 */
	private static int resourceOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, draining the main looper each pass, until the text
	 * differs from `previous`; fails the test if it never changes.
	 */
	private static String nextReading(TextView timer, String previous) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; previous.equals(timer.getText().toString()); Thread.sleep(20)) {
			assertTrue("timer stays at " + previous, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		return timer.getText().toString();
	}

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		MainActivity main = launch();
		assertTrue(main.findViewById(R.id.nameEditText) instanceof EditText);
		assertTrue(main.findViewById(R.id.numberEditText) instanceof EditText);
		assertTrue(main.findViewById(R.id.contactImageView).hasOnClickListeners());
		assertTrue(main.findViewById(R.id.adView) instanceof AdView);
		for (int id : DELAY_BUTTONS) {
			assertTrue(main.findViewById(id).hasOnClickListeners());
		}
	}

	@Test
	public void eachDelaySchedulesTheFakeCallAndAnEmptyNumberIsRefused() throws Exception {
		MainActivity main = launch();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// With no number entered, the click shows a refusal toast and schedules no alarm.
		main.findViewById(R.id.fifteenSeconds).performClick();
		assertEquals("Please, Enter a number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		Uri photo = photo(300, 300);
		main.findViewById(R.id.contactImageView).performClick();
		// Completes the photo pick request as if the gallery returned this file.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		((EditText) main.findViewById(R.id.nameEditText)).setText("Mom");
		((EditText) main.findViewById(R.id.numberEditText)).setText("5551234");
		int[] delays = { 15, 45, 120, 600, 1800 };
		for (int i = 0; i < delays.length; i++) {
			// `earliest` is taken before the click and the upper bound after it, so the trigger
			// must fall in that window; for 15 s it lies between before+15000 ms and after+15000
			// ms.
			long earliest = System.currentTimeMillis() + delays[i] * 1000L;
			main.findViewById(DELAY_BUTTONS[i]).performClick();
			ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			assertTrue(alarm.getTriggerAtMs() >= earliest && alarm.getTriggerAtMs() <= System.currentTimeMillis() + delays[i] * 1000L);
			Intent call = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(CallRinging.class.getName(), call.getComponent().getClassName());
			assertEquals("Mom", call.getStringExtra(MainActivity.EXTRAS_NAME));
			assertEquals("5551234", call.getStringExtra(MainActivity.EXTRAS_NUMBER));
			assertEquals(delays[i], call.getIntExtra(MainActivity.EXTRAS_SECONDS, 0));
			assertEquals(photo.toString(), call.getStringExtra(MainActivity.EXTRA_IMAGE_URI));
			assertEquals("Fake Call Scheduled...!!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void pickedPhotoIsScaledByPowersOfTwoAndCancelChangesNothing() throws Exception {
		MainActivity main = launch();
		ImageView contact = (ImageView) main.findViewById(R.id.contactImageView);
		contact.performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(1120, 560)));
		// A 1120×560 picture is shown 280 wide, a quarter of its width.
		assertEquals(280, width(main, R.id.contactImageView));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(600, 279)));
		// A 600×279 picture keeps its full width of 600.
		assertEquals(600, width(main, R.id.contactImageView));
		// A cancelled pick with null data leaves the previous bitmap in place.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(600, width(main, R.id.contactImageView));
	}

	@Test
	public void ringingShowsTheCallerAndDeclineOrLeavingStopsTheRingtone() {
		// A ringing screen with no extras must be creatable and declinable with a null view
		// without throwing.
		Robolectric.buildActivity(CallRinging.class).setup().get().declineCall(null);
		CallRinging ringing = call(CallRinging.class, new Intent());
		Ringtone ringtone = ReflectionHelpers.getField(ringing, "ringtone");
		assertTrue(ringtone.isPlaying());
		assertEquals("Mom", text(ringing, R.id.person_name));
		assertEquals("5551234", text(ringing, R.id.phone_number));
		// With no image extra the default head photo resource is shown.
		assertEquals(R.drawable.htc_one_head_photo, resourceOf(ringing, R.id.Person_photo));
		ringing.findViewById(R.id.declineCall).performClick();
		assertFalse(ringtone.isPlaying());
		assertTrue(ringing.isFinishing());
		// Leaving the screen through the lifecycle, not the decline button, must also stop the
		// ringtone.
		ActivityController<CallRinging> back = Robolectric.buildActivity(CallRinging.class).setup();
		ringtone = ReflectionHelpers.getField(back.get(), "ringtone");
		assertTrue(ringtone.isPlaying());
		back.pause().stop().destroy();
		assertFalse(ringtone.isPlaying());
	}

	/**
	 * Runs with Robolectric's native graphics mode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void answerOpensTheTalkScreenWhoseTimerCountsUntilEndCall() throws Exception {
		CallRinging ringing = call(CallRinging.class, new Intent().putExtra(MainActivity.EXTRA_IMAGE_URI, photo(600, 400).toString()));
		Ringtone ringtone = ReflectionHelpers.getField(ringing, "ringtone");
		// The 600×400 picture is shown 300 wide on the ringing screen but 600 wide on the talk
		// screen below.
		assertEquals(300, width(ringing, R.id.Person_photo));
		ringing.findViewById(R.id.answerCall).performClick();
		assertFalse(ringtone.isPlaying());
		Intent answered = shadowOf(ringing).getNextStartedActivity();
		assertEquals(CallPickedUp.class.getName(), answered.getComponent().getClassName());

		CallPickedUp talk = Robolectric.buildActivity(CallPickedUp.class, answered).setup().get();
		assertEquals("Mom", text(talk, R.id.nametext));
		assertEquals("5551234", text(talk, R.id.mobilenotext));
		assertEquals(600, width(talk, R.id.image0));
		TextView timer = (TextView) talk.findViewById(R.id.timertext);
		// The timer view starts empty and its first tick reads one second.
		assertEquals("00:00:01", nextReading(timer, ""));
		assertEquals("00:00:02", nextReading(timer, "00:00:01"));
		talk.findViewById(R.id.endCall).performClick();
		assertTrue(talk.isFinishing());
		// Sleeping past one tick and draining the looper shows that no further tick changes the
		// text once the call is ended.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals("00:00:02", timer.getText().toString());
	}

	@Test
	public void callScreensFallBackToTheirDefaultPhoto() {
		// A Uri that points to no file falls back to the default photo instead of failing.
		CallRinging ringing = call(CallRinging.class, new Intent().putExtra(MainActivity.EXTRA_IMAGE_URI, "file:///missing.png"));
		assertEquals(R.drawable.htc_one_head_photo, resourceOf(ringing, R.id.Person_photo));
		CallPickedUp talk = call(CallPickedUp.class, new Intent());
		assertEquals(R.drawable.abc_list_selector_background_transition_holo_light, resourceOf(talk, R.id.image0));
		// Ends the talk screen through its click handler, called with a null view.
		talk.endCall(null);
	}

	@Test
	public void timerReadsHoursMinutesSecondsAndStopsWhenTheScreenIsLeft() throws Exception {
		ActivityController<CallPickedUp> talk = Robolectric.buildActivity(CallPickedUp.class).setup();
		// The static field is set after setup; 3,660,000 ms is 1 h 1 min 0 s, and the next tick
		// adds one second, giving 01:01:01.
		ReflectionHelpers.setStaticField(CallPickedUp.class, "elapsedTime", 3660000L);
		TextView timer = (TextView) talk.get().findViewById(R.id.timertext);
		assertEquals("01:01:01", nextReading(timer, ""));
		// Destroying the screen through the lifecycle must stop the ticking just as the end call
		// button does.
		talk.pause().stop().destroy();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals("01:01:01", timer.getText().toString());
	}
}
