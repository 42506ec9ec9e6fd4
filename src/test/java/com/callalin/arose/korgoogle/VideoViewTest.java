package com.callalin.arose.korgoogle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
	private static final String MOVIE = "http://127.0.0.1/movie/opening.mp4";

	@After
	public void clearStatics() {
		MainActivity.video = null;
		MainActivity.mToast = null;
		MainActivity._viewButtonDialog = null;
	}

	private static VideoViewDialog play(MainActivity activity, boolean skip) {
		MainActivity.PlayMovieURL(activity, MOVIE, true, skip, "Touch again to skip");
		shadowOf(Looper.getMainLooper()).idle();
		return (VideoViewDialog) ShadowDialog.getLatestDialog();
	}

	private static VideoView videoOf(VideoViewDialog dialog) {
		return ReflectionHelpers.getField(dialog, "_view");
	}

	private static void touch(VideoView view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * The system puts the hint toast on screen. On the game's target (API 23) a text toast has a
	 * view, which Robolectric's toasts lack, so the test gives it one.
	 */
	private static void systemShowsHintToast(MainActivity activity) {
		TextView view = new TextView(activity);
		MainActivity.mToast.setView(view);
		activity.getWindowManager().addView(view, new WindowManager.LayoutParams());
		shadowOf(Looper.getMainLooper()).idle();
		view.getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> eventMessages() {
		List<String> messages = Host.unityMessages();
		messages.removeIf(m -> !m.startsWith("@EventManager "));
		return messages;
	}

	@Test
	public void movieTouchSkipSeekNextAndCompletion() {
		MainActivity activity = Host.launch();
		VideoViewDialog dialog = play(activity, true);
		VideoView video = videoOf(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(MOVIE, shadowOf(video).getVideoURIString());

		MainActivity.MovieSeekTo(activity, 5000);
		MainActivity.MovieSeekTo(activity, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, video.getCurrentPosition());

		touch(video);
		assertEquals("Touch again to skip", ShadowToast.getTextOfLatestToast());
		// a touch while the hint is up skips
		systemShowsHintToast(activity);
		touch(video);
		assertEquals(List.of("@EventManager TouchMovie 5000", "@EventManager FinishMovie ", "@EventManager TouchMovie 5000"), eventMessages());
		assertTrue(dialog.isShowing());

		MainActivity.PlayNextMovieURL(activity, "http://127.0.0.1/movie/next.mp4", true, "hint");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/movie/next.mp4", shadowOf(video).getVideoURIString());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(dialog.isShowing());
		assertNull(MainActivity.video);
		assertNull(MainActivity.mToast);
		assertEquals("@EventManager FinishMovie ", eventMessages().get(3));
	}

	@Test
	public void withoutSkipASecondTouchOnlyReportsThePosition() {
		MainActivity activity = Host.launch();
		VideoView video = videoOf(play(activity, false));
		touch(video);
		systemShowsHintToast(activity);
		touch(video);
		assertEquals(List.of("@EventManager TouchMovie 0", "@EventManager TouchMovie 0"), eventMessages());
		MainActivity.DismissVideo();
		assertNull(MainActivity.video);
	}

	@Test
	public void captionIsShownOverTheVideoAndEnded() throws InterruptedException {
		MainActivity activity = Host.launch();
		VideoViewDialog dialog = play(activity, false);
		ViewGroup content = (ViewGroup) videoOf(dialog).getParent();
		MainActivity.ShowText(activity, "Chapter 1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, content.getChildCount());
		Object caption = content.getChildAt(1);
		assertEquals("Chapter 1", ReflectionHelpers.getField(caption, "_message"));
		assertTrue((Boolean) ReflectionHelpers.getField(caption, "_IsViewInfo"));
		assertNotNull(ReflectionHelpers.getField(caption, "_LabelImg"));
		MainActivity.ShowText(activity, "Chapter 2");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(caption, content.getChildAt(1));
		assertEquals("Chapter 2", ReflectionHelpers.getField(caption, "_message"));

		MainActivity.DismissText(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
		assertFalse((Boolean) ReflectionHelpers.getField(caption, "_bPlay"));

		// Unity ends the movie from its own thread while a caption is shown
		MainActivity.ShowText(activity, "Chapter 3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, content.getChildCount());
		Throwable[] thrown = new Throwable[1];
		Thread unity = new Thread(MainActivity::DismissVideo);
		unity.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		unity.start();
		unity.join();
		assertNull(thrown[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void movieButtonIsPlacedChangedTappedAndDismissed() {
		MainActivity activity = Host.launch();
		MainActivity.ShowMovieButton(activity, 100, 200, 30, 40, "app_icon");
		shadowOf(Looper.getMainLooper()).idle();
		VideoViewButtonDialog dialog = MainActivity._viewButtonDialog;
		assertTrue(dialog.isShowing());
		ImageButton button = ReflectionHelpers.getField(dialog, "_imageBtn");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		assertEquals(List.of(100, 200, 30, 40), List.of(params.height, params.width, params.leftMargin, params.topMargin));
		assertEquals(CommonUtilities.GetDrawable(activity, "app_icon"), shadowOf(button.getBackground()).getCreatedFromResId());
		MainActivity.ChangeButtonImage(activity, "notification_icon");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CommonUtilities.GetDrawable(activity, "notification_icon"), shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("@EventManager TouchMovie "), eventMessages());

		MainActivity.ShowMovieButton(activity, 100, 200, 30, 40, "app_icon");
		shadowOf(Looper.getMainLooper()).idle();
		dialog = MainActivity._viewButtonDialog;
		MainActivity.DismissMovieButton();
		assertFalse(dialog.isShowing());
		assertNull(MainActivity._viewButtonDialog);

		// the video dialog hands its button on to the same movie button
		play(activity, false);
		MainActivity.video.ShowButton(50, 60, 7, 8, "app_icon");
		shadowOf(Looper.getMainLooper()).idle();
		params = (LinearLayout.LayoutParams) ((ImageButton) ReflectionHelpers.getField(MainActivity._viewButtonDialog, "_imageBtn")).getLayoutParams();
		assertEquals(List.of(50, 60, 7, 8), List.of(params.height, params.width, params.leftMargin, params.topMargin));
	}
}
