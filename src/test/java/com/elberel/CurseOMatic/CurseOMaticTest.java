/*
 * Robolectric tests drive the CurseOMatic activity through the Launch helpers and check what the
 * user would see and hear. Before each test, Launch.start registers every raw sound with the
 * shadow media player and sets up a fresh activity. The fields controller, activity and started
 * carry that activity into each test. Tests then tap, press, swipe or turn it and assert the page
 * shown, the splash visibility, the clip named by Launch.playing, the shadow player states and the
 * requested orientation.
 */
package com.elberel.CurseOMatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurseOMaticTest {

	/**
	 * These are fractions of the flipper's width used by Launch.swipe, and RIGHT to LEFT moves the
	 * finger leftwards, which the tests expect to show the next page.
	 */
	private static final float LEFT = 0.2f, MIDDLE = 0.5f, RIGHT = 0.8f;

	private ActivityController<CurseOMatic> controller;
	private CurseOMatic activity;
	/**
	 * Uptime is taken before setup so the splash test can measure four seconds from the activity's
	 * creation rather than from the end of setup.
	 */
	private long started;

	@Before
	public void start() throws Exception {
		started = SystemClock.uptimeMillis();
		controller = Launch.start();
		activity = controller.get();
	}

	/**
	 * The flipper's displayed child index plus one, so the first page is 1.
	 */
	private int page() {
		return Launch.page(activity);
	}

	private int splash() {
		return activity.findViewById(R.id.splash).getVisibility();
	}

	/** Whether the view's background draws the same pixels as the drawable of that name. */
	private boolean shows(int viewId, String drawable) {
		// Backgrounds are compared pixel by pixel with sameAs, so both the view background and the
		// named drawable must be BitmapDrawables or the casts fail.
		int id = activity.getResources().getIdentifier(drawable, "drawable", activity.getPackageName());
		return ((BitmapDrawable) activity.findViewById(viewId).getBackground()).getBitmap()
				.sameAs(((BitmapDrawable) activity.getDrawable(id)).getBitmap());
	}

	@Test
	public void startShowsTheSplashOverPageOneAndPlaysItsSound() {
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(1, page());
		assertEquals(View.VISIBLE, splash());
		// The splash sound is on splashPlayer, which Launch.playing checks after mediaPlayer.
		assertEquals("splash", Launch.playing(activity));
	}

	@Test
	public void splashHidesAfterFourSecondsAndNotBefore() {
		// Starting lets a few frames' time pass after onCreate sends the message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 3999 - SystemClock.uptimeMillis()));
		assertEquals(View.VISIBLE, splash());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, splash());
	}

	@Test
	public void pressShowsOnpressAndReleaseRestoresTheButtonAndPlaysItsClip() {
		Launch.tap(activity, R.id.nextpage1);
		// Turning the page starts no clip, so the clip player is still unset here.
		assertNull(activity.mediaPlayer);
		Launch.press(activity, R.id.page_2_5, MotionEvent.ACTION_DOWN);
		assertTrue(shows(R.id.page_2_5, "onpress"));
		Launch.press(activity, R.id.page_2_5, MotionEvent.ACTION_UP);
		assertTrue(shows(R.id.page_2_5, "page_2_5"));
		assertEquals("page_2_5", Launch.playing(activity));
	}

	@Test
	public void tapReleasesTheClipBeforeWhetherPlayingOrStopped() {
		Launch.tap(activity, R.id.page_1_1);
		MediaPlayer first = activity.mediaPlayer;
		Launch.tap(activity, R.id.page_1_2);
		// END is the shadow state after release, so the earlier player was released when the next
		// clip began.
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals("page_1_2", Launch.playing(activity));
		MediaPlayer second = activity.mediaPlayer;
		Launch.tap(activity, R.id.stopSound);
		Launch.tap(activity, R.id.page_1_3);
		assertEquals(State.END, shadowOf(second).getState());
	}

	@Test
	public void clipThatCannotBeOpenedPlaysNothingAndTheNextStillPlays() {
		// The shadow player throws this IOException when given page_1_1's source, and the activity
		// is expected to leave mediaPlayer null.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(Launch.SOURCE + "raw/page_1_1")), new IOException());
		Launch.tap(activity, R.id.page_1_1);
		assertNull(activity.mediaPlayer);
		Launch.tap(activity, R.id.page_1_2);
		assertEquals("page_1_2", Launch.playing(activity));
	}

	@Test
	public void stopButtonOfEachPageStopsTheClip() {
		// Each row holds a clip button, that page's stop button and its next button, which brings
		// up the page the next row needs.
		int[][] pages = {{R.id.page_1_1, R.id.stopSound, R.id.nextpage1}, {R.id.page_2_1, R.id.stopSound2, R.id.nextpage2},
				{R.id.page_3_1, R.id.stopSound3, R.id.nextpage3}, {R.id.page_4_1, R.id.stopSound4, R.id.nextpage4}};
		for (int[] buttons : pages) {
			Launch.tap(activity, buttons[0]);
			Launch.tap(activity, buttons[1]);
			// STOPPED rather than END shows that stopping keeps the player unreleased.
			assertEquals(State.STOPPED, shadowOf(activity.mediaPlayer).getState());
			Launch.tap(activity, buttons[2]);
		}
	}

	@Test
	public void stopBeforeAnyClipDoesNoHarm() {
		Launch.tap(activity, R.id.stopSound);
		Launch.tap(activity, R.id.page_1_1);
		assertEquals("page_1_1", Launch.playing(activity));
	}

	@Test
	public void nextButtonsShowTheFollowingPageAndWrap() {
		int[] next = {R.id.nextpage1, R.id.nextpage2, R.id.nextpage3, R.id.nextpage4};
		for (int i = 0; i < 4; i++) {
			Launch.tap(activity, next[i]);
			// Tapping nextpage1 at i = 0 gives (0 + 1) % 4 + 1 = 2, and tapping nextpage4 at i = 3
			// gives 4 % 4 + 1 = 1, the wrap back to the first page.
			assertEquals((i + 1) % 4 + 1, page());
		}
	}

	@Test
	public void swipesShowTheNextAndThePreviousPage() {
		Launch.swipe(activity, RIGHT, LEFT);
		assertEquals(2, page());
		Launch.swipe(activity, LEFT, RIGHT);
		assertEquals(1, page());
	}

	@Test
	public void swipesPastTheEndsOrWithoutHorizontalChangeStay() {
		// From page 1 a rightward swipe has no previous page, and later, from page 2, three
		// leftward swipes stop at page 4.
		Launch.swipe(activity, LEFT, RIGHT);
		assertEquals(1, page());
		Launch.swipe(activity, RIGHT, LEFT);
		Launch.swipe(activity, MIDDLE, MIDDLE);
		assertEquals(2, page());
		for (int i = 0; i < 3; i++) Launch.swipe(activity, RIGHT, LEFT);
		assertEquals(4, page());
	}

	@Test
	public void swipesAfterNextButtonsCountFromThePageShown() {
		Launch.tap(activity, R.id.nextpage1);
		Launch.swipe(activity, LEFT, RIGHT);
		assertEquals(1, page());
		Launch.tap(activity, R.id.nextpage1);
		Launch.tap(activity, R.id.nextpage2);
		Launch.tap(activity, R.id.nextpage3);
		Launch.swipe(activity, RIGHT, LEFT);
		assertEquals(4, page());
	}

	@Test
	public void turningRequestsPortraitAgain() {
		// Clearing the orientation first proves that the configuration change requests portrait
		// again.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Launch.turn(controller);
		// The activity instance is kept across the change rather than recreated.
		assertSame(activity, controller.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void namesAnIdByItsFieldAndRefusesOneNoFieldHolds() {
		assertEquals("page_1_1", activity.getResourceNameFromClassByID(R.id.class, R.id.page_1_1));
		// No field of R.id holds the value of R.layout.main, so the lookup is expected to throw.
		assertThrows(IllegalArgumentException.class, () -> activity.getResourceNameFromClassByID(R.id.class, R.layout.main));
	}
}
