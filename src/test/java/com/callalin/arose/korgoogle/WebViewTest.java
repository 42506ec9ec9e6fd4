package com.callalin.arose.korgoogle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private static final String URL = "http://127.0.0.1/notice";

	private static WebViewDialog connect(MainActivity activity, boolean accessBack, boolean appQuit, boolean showClose) {
		MainActivity.ConnectWebPage(activity, "WebObject", URL, true, accessBack, appQuit, showClose);
		shadowOf(Looper.getMainLooper()).idle();
		return (WebViewDialog) ShadowDialog.getLatestDialog();
	}

	private static View view(WebViewDialog dialog, String name) {
		return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
	}

	private static boolean pressBack(WebViewDialog dialog) {
		return dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static List<String> webCalls() {
		List<String> calls = Host.unityMessages();
		calls.removeIf(m -> !m.startsWith("WebObject OnWebCall "));
		calls.replaceAll(m -> m.substring("WebObject OnWebCall ".length()));
		return calls;
	}

	@Test
	public void visiblePageWithToolbarLinksAlertsAndClose() {
		MainActivity activity = Host.launch();
		WebViewDialog dialog = connect(activity, false, false, true);
		assertTrue(dialog.isShowing());
		WebView web = (WebView) view(dialog, "webView_main");
		ShadowWebView shadow = shadowOf(web);
		assertEquals(URL, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(dialog, "layout_top").getVisibility());
		assertEquals(View.VISIBLE, view(dialog, "button_back").getVisibility());

		// a link goes to Unity, then loads
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/event"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/event", shadow.getLastLoadedUrl());
		// pages on the game server are reported when finished
		shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/mi_server/done");
		shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/other");
		assertEquals(List.of("http://127.0.0.1/event", "http://127.0.0.1/mi_server/done"), webCalls());

		view(dialog, "button_home").performClick();
		assertEquals(URL, shadow.getLastLoadedUrl());
		// refresh reloads the page, with or without forward history
		shadow.pushEntryToHistory(URL);
		shadow.pushEntryToHistory("http://127.0.0.1/event");
		view(dialog, "button_back").performClick();
		view(dialog, "button_refresh").performClick();
		view(dialog, "button_forward").performClick();
		view(dialog, "button_refresh").performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(2, shadow.getReloadInvocations());

		// back walks the history; with none and no back access the page stays
		assertFalse(pressBack(dialog));
		assertFalse(pressBack(dialog));
		assertEquals(2, shadow.getGoBackInvocations());
		assertTrue(dialog.isShowing());

		List<Boolean> answers = new java.util.ArrayList<Boolean>();
		JsResult result = new JsResult(r -> answers.add(r.getResult()));
		assertTrue(shadow.getWebChromeClient().onJsAlert(web, URL, "Event ends today", result));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("알림", shadowOf(alert).getTitle());
		assertEquals("Event ends today", shadowOf(alert).getMessage());
		assertEquals("확인", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), answers);

		view(dialog, "button_backtogame").performClick();
		assertFalse(dialog.isShowing());
		assertEquals("close", webCalls().get(2));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void closeInAppQuitModeFinishesTheActivity() {
		MainActivity activity = Host.launch();
		WebViewDialog dialog = connect(activity, true, true, false);
		assertEquals(View.INVISIBLE, view(dialog, "button_back").getVisibility());
		assertEquals(View.INVISIBLE, view(dialog, "button_forward").getVisibility());
		assertEquals(View.INVISIBLE, view(dialog, "button_backtogame").getVisibility());
		((Button) view(dialog, "button_backtogame")).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertTrue(webCalls().isEmpty());
	}

	@Test
	public void hiddenPageForwardsNavigationsWithoutLoadingThem() {
		MainActivity activity = Host.launch();
		WebViewBridge bridge = new WebViewBridge();
		bridge.Init(activity, "WebObject", URL, false, false, false, false);
		WebView hidden = ReflectionHelpers.getField(bridge, "_mWebView");
		assertEquals(URL, shadowOf(hidden).getLastLoadedUrl());
		assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "game://reward?id=7"));
		assertEquals(URL, shadowOf(hidden).getLastLoadedUrl());
		assertEquals(List.of("game://reward?id=7"), webCalls());

		// a new hidden page replaces the old WebView
		bridge.Init(activity, "WebObject", URL, false, false, false, false);
		assertTrue(shadowOf(hidden).wasDestroyCalled());
	}

	@Test
	public void postPageOpensAtTheGivenSizeAndIsDrivenByTheBridge() {
		MainActivity activity = Host.launch();
		WebViewBridge bridge = new WebViewBridge();
		bridge.Init_PostURL(activity, "WebObject", URL, true, "id=7".getBytes(), true, 800, 600);
		WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		assertEquals(800, attributes.width);
		assertEquals(600, attributes.height);
		// full screen hides the toolbar and swallows back
		assertEquals(View.INVISIBLE, view(dialog, "layout_top").getVisibility());
		assertFalse(pressBack(dialog));

		bridge.LoadURL("http://127.0.0.1/next");
		WebView web = (WebView) view(dialog, "webView_main");
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		bridge.SetMargins(10, 20, 310, 420);
		View content = (View) web.getParent();
		assertEquals(List.of(10, 20, 310, 420), List.of(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));
		bridge.Destory();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(web.getParent());
		assertFalse(dialog.isShowing());
	}
}
