/*
 * Entry point for Unity that shows web content either in a visible WebViewDialog or in an
 * offscreen WebView whose navigations are forwarded to a Unity GameObject. The Visility flag of
 * Init and Init_PostURL chooses the path, and each call first disposes of the previous dialog or
 * WebView of the same kind. LoadURL, SetMargins and onActivityResult act only on the dialog, while
 * Destory tears down both. The hidden WebView is never attached to a layout; it exists only to
 * load pages and report link URLs.
 */
package com.callalin.arose.korgoogle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class WebViewBridge 
{
	private WebViewDialog _viewDialog = null;
	private WebView _mWebView = null;
	/**
	 * Set only on the hidden path and read by FbWebViewClient; the dialog keeps its own object
	 * name.
	 */
	private String _goName = null;

	/**
	 * Visible path: the dialog is flagged fullscreen before show so that its window is created
	 * that way. Hidden path: a new detached WebView loads the URL with JavaScript on and caching
	 * off.
	 */
	public void Init( Context	context, 
		              String	goName, 
		              String	url, 
		              boolean	Visility,
		              boolean   bAccessBack,
		              boolean   bAppQuit,
		              boolean   bShowCloseButton)
	{		
		if( Visility )
		{
			if( _viewDialog != null )
			{
				_viewDialog.dismiss();
				_viewDialog = null;
			}
			_viewDialog = new WebViewDialog(context, goName, url, Visility, bAccessBack, bAppQuit, bShowCloseButton);
			_viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN); 
			_viewDialog.show();
		}
		else
		{
			Log.e( "test", "Init=" + url  );
			_goName = goName;

			if( _mWebView != null )
			{
				_mWebView.destroy();
				_mWebView = null;
			}
			_mWebView = new WebView( context );
			_mWebView.setVerticalScrollBarEnabled(false); 
			_mWebView.setHorizontalScrollBarEnabled(false); 

			_mWebView.getSettings().setJavaScriptEnabled( true );			
			_mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			_mWebView.setVerticalScrollbarOverlay( true );				
			_mWebView.setWebViewClient( new FbWebViewClient() );	
			
			_mWebView.loadUrl( url );
		}
	}

	/**
	 * Same split as Init, except the page is requested by POST with postData. On the visible path
	 * the shown window is resized to SizeX by SizeY pixels, e.g. 800 and 600, and given a
	 * transparent background.
	 */
	public void Init_PostURL( Context	context,    
			String	goName,     
			String 	url, 
			boolean 	Visility,
			byte[]   postData,
			boolean 	FullScreen,
			int		SizeX,
			int		SizeY)        
	{          
		if( Visility )
		{
			if( _viewDialog != null )
			{
				_viewDialog.dismiss();
				_viewDialog = null;
			}      
			_viewDialog = new WebViewDialog(context, goName, url, Visility, postData, FullScreen, SizeX, SizeY);   
			_viewDialog.show();
			WindowManager.LayoutParams params = _viewDialog.getWindow().getAttributes();
		    params.width = SizeX;
		    params.height = SizeY;
		    
		    // Apply the layout params
		    _viewDialog.getWindow().setAttributes(params);

		    _viewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}   
		else        
		{             
			Log.e( "test", "Init_PostURL=" + url  );
			_goName = goName;

			if( _mWebView != null )
			{					
				_mWebView.destroy();
				_mWebView = null;
			}
			
			_mWebView = new WebView( context );
			_mWebView.setVerticalScrollBarEnabled(false); 
			_mWebView.setHorizontalScrollBarEnabled(false); 
			_mWebView.getSettings().setJavaScriptEnabled( true );			
			_mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			_mWebView.setVerticalScrollbarOverlay( true );				
			_mWebView.setWebViewClient( new FbWebViewClient() );  

			_mWebView.postUrl(url, postData);
		}        
	}
	
	public void LoadURL(String URL)
	{
		if(_viewDialog != null)
		{
			_viewDialog.LoadURL(URL);
		}
	}
	
	public void SetMargins(int nLeft, int nTop, int nRight, int nBottom)
	{
		if(_viewDialog != null)
		{
			_viewDialog.SetMargins(nLeft,nTop, nRight, nBottom);
		}
	}

	/**
	 * WebViewDialog.Destory already dismisses, so the second dismiss is a repeat; _viewDialog
	 * keeps its reference afterwards.
	 */
	public void Destory()
	{
		if(_viewDialog != null)
		{
			_viewDialog.Destory();
			
			_viewDialog.dismiss();
			Log.i("test", "Destory WebDialog!!!" );
		}
		else
		{
			Log.i("test", "Destory _viewDialog == NULL" );
		}
		if( _mWebView != null )
		{
			_mWebView.destroy();
			_mWebView = null;
		}
	}

	/**
	 * Returns false when no dialog exists, so the caller can treat the result as unhandled.
	 */
	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if(_viewDialog != null)
		{
			return _viewDialog.onActivityResult(requestCode, resultCode, data);
		}
		
		return false;
	}
	
	private class FbWebViewClient extends WebViewClient 
	{		
		private String _url;

		/**
		 * Every link navigation in the hidden WebView is cancelled by returning true and reported
		 * to Unity as OnWebCall with the URL; exceptions from the send are ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{	
			Log.e( "test", "WebviewBridge shouldOverrideUrlLoading=" + url );
			try 
			{
				if( _goName != null )
				{
					UnityPlayer.UnitySendMessage( _goName, "OnWebCall", url );	
					Log.e("test","shouldOverrideUrlLoading OnWebCall" + url);
				}
			}
			catch ( Exception e ) 
			{	
			}
			
			return true;
		}
	}
}
