package com.elberel.CurseOMatic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, not a test: it plays the host's part for CurseOMatic under Robolectric, the phone's
 * stand-in here, whose media player records play and stop but makes no sound. Run as
 * mvn -q test -Dtest=Launch -Dsteps="wait:4000 tap:page_1_1 swipe:left tap:stopSound2 turn"
 * Steps: wait:MS, tap:NAME (a field of R.id), swipe:left (right-to-left), swipe:right, turn.
 * After each step it prints the page shown, whether the splash shows, the clip playing and the
 * orientation requested; at the end it saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * Raw sounds are reached both as SOURCE + "raw/NAME" and as SOURCE + numeric id.
	 */
	static final String SOURCE = "android.resource://com.elberel.CurseOMatic/";

	/** The raw name of each sound source that the media player was told of. */
	static final Map<DataSource, String> clips = new HashMap<>();

	/**
	 * Tells the media player of each raw sound that the packaged app holds, under the sources that
	 * playSound and MediaPlayer.create(context, R.raw.splash) give it, then starts the activity.
	 */
	static ActivityController<CurseOMatic> start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		// The map is static and shared by every test in the JVM, so each start begins empty.
		clips.clear();
		for (Field f : R.raw.class.getFields()) {
			int id = res.getIdentifier(f.getName(), "raw", context.getPackageName());
			// An R.raw field whose name the packaged resources lack yields id 0 and is skipped.
			if (id == 0) continue;
			// The second argument is a preparation delay of 0, so prepare completes at once.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(lengthMs(res, id), 0);
			// Both sources map to the same name, so playing() can name a clip opened either way.
			for (DataSource source : new DataSource[] {
					DataSource.toDataSource(context, Uri.parse(SOURCE + "raw/" + f.getName())),
					DataSource.toDataSource(SOURCE + id)}) {
				ShadowMediaPlayer.addMediaInfo(source, info);
				clips.put(source, f.getName());
			}
		}
		return Robolectric.buildActivity(CurseOMatic.class).setup();
	}

	private static int lengthMs(Resources res, int id) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(res.openRawResource(id)))) {
			// 88200 frames at 44100 frames per second give 2000 ms. An unknown length of -1 gives
			// -1000 / 44100, cast to 0. A file AudioSystem cannot read throws out of start().
			return (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
		}
	}

	/** One finger event through the window at (x, y); then the main looper runs what it posted. */
	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// Idling runs work the view posted, such as the click that follows ACTION_UP.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One finger event at the centre of the view with the given id. */
	static void press(Activity activity, int id, int action) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The activity takes window coordinates, so the centre is offset by the view's window
		// position.
		touch(activity, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	static void tap(Activity activity, int id) {
		press(activity, id, MotionEvent.ACTION_DOWN);
		press(activity, id, MotionEvent.ACTION_UP);
	}

	/** Finger down and up across the blank band at the foot of the page, at fractions of its width. */
	static void swipe(CurseOMatic activity, float from, float to) {
		int[] at = new int[2];
		activity.flipper.getLocationInWindow(at);
		// 90% down the flipper, in the blank band, so neither touch lands on a button.
		float y = at[1] + activity.flipper.getHeight() * 0.9f;
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + activity.flipper.getWidth() * from, y);
		touch(activity, MotionEvent.ACTION_UP, at[0] + activity.flipper.getWidth() * to, y);
	}

	/** The device turns to landscape. */
	static void turn(ActivityController<CurseOMatic> controller) {
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
	}

	/** The page shown, 1 to 4. */
	static int page(CurseOMatic activity) {
		// getDisplayedChild counts from 0.
		return activity.flipper.getDisplayedChild() + 1;
	}

	/** The raw name of the clip playing, or "none". */
	static String playing(CurseOMatic activity) {
		// A clip is reported ahead of the splash; a source never registered in clips gives null.
		for (MediaPlayer player : new MediaPlayer[] {activity.mediaPlayer, activity.splashPlayer})
			if (player != null && player.isPlaying()) return clips.get(shadowOf(player).getDataSource());
		return "none";
	}

	@Test
	public void run() throws Exception {
		ActivityController<CurseOMatic> controller = start();
		// trim drops leading blanks that would make an empty first step; an empty property splits
		// to one empty step, skipped below.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			// Limit 2 keeps further colons in the value. A step without a colon has no part[1], so
			// wait, tap and swipe then throw.
			String[] part = step.split(":", 2);
			CurseOMatic activity = controller.get();
			switch (part[0]) {
			case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(part[1]))); break;
			case "tap": tap(activity, R.id.class.getField(part[1]).getInt(null)); break;
			// "left" means the finger moves right to left, 0.8 to 0.2; any other value swipes the
			// other way.
			case "swipe": float from = part[1].equals("left") ? 0.8f : 0.2f; swipe(activity, from, 1 - from); break;
			case "turn": turn(controller); break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			// Fetched again because a turn may replace the activity.
			activity = controller.get();
			int orientation = activity.getRequestedOrientation();
			System.out.println(step + ": page " + page(activity)
					+ ", splash " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE ? "shows" : "hidden")
					+ ", playing " + playing(activity)
					+ ", orientation " + (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : orientation));
		}
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Needs target/ to exist, as it does under a Maven build.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
