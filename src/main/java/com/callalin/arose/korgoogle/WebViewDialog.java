/*
 * Dialog that hosts a WebView inflated from the "custom_webview" layout, with home, back, forward,
 * refresh and close buttons, all resolved by resource name. One constructor loads by GET and sets
 * back-key and close-button options; the other posts data and chooses fullscreen. onCreate runs
 * setUpWebView, which sizes the content, wires the buttons and starts the first load. Link
 * navigations, and finished pages whose URL contains "mi_server", are reported to the Unity object
 * through "OnWebCall". onActivityResult passes a file-chooser result to mUploadMessage if one is
 * pending.
 */
package com.callalin.arose.korgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewDialog extends Dialog { 

	static final String DISPLAY_STRING ="touch";

	/**
	 * Margins in dp that are subtracted from the display size when the dialog is not fullscreen.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 30};
	static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
	private static Activity _activity = null;    
	private WebView mWebView;
	private View _mContent = null;

	private String	_goName = null;
	private String _URL = null;
	private boolean _Visility = false;
	private boolean _usePostUrl = false;
	private boolean _fullScreen = false;
	private boolean _AccessBack = false;
	private byte[] _postData = null;
	private int _sizeX = 0;
	private int _sizeY = 0;
	private boolean _AppQuit = false;
	private boolean _bShowCloseButton = false;

	private ValueCallback<Uri> mUploadMessage;

	private final static int FILECHOOSER_RESULTCODE=1;

	/**
	 * GET mode: not fullscreen, so the toolbar is visible and the back key can move through
	 * history.
	 */
	public  WebViewDialog(Context context, String goName, String url, boolean Visility, boolean bAccessBack, boolean bAppQuit, boolean bShowCloseButton) {
		super( context );
		_activity = (Activity) context;    
		_URL = url;
		_goName = goName;
		_Visility = Visility;
		_AccessBack = bAccessBack;
		_fullScreen = false;
		_AppQuit = bAppQuit;
		_bShowCloseButton = bShowCloseButton;
	}

	/**
	 * POST mode: _AccessBack, _AppQuit and _bShowCloseButton keep their false defaults, so the
	 * close button starts hidden.
	 */
	public  WebViewDialog(Context context, String goName, String url, boolean Visility, byte[] postData, boolean FullScreen, int SizeX, int SizeY) {
		super( context );
		_activity = (Activity) context;    
		_URL = url;
		_goName = goName;
		_Visility = Visility;
		_usePostUrl = true;
		_postData = postData;
		_fullScreen = FullScreen;
		_sizeX = SizeX;
		_sizeY = SizeY;
	}

	/**
	 * Returns false only for request code 1 with no pending callback; any other request code
	 * returns true without any action.
	 */
	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if(requestCode==FILECHOOSER_RESULTCODE)
	    {
	        if (null == mUploadMessage) return false;
	        // A URI is passed on only when the result is RESULT_OK and data is present.
	        // Every other outcome delivers null. Either way the callback is cleared afterwards.
	        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;

	    }
	    return true;
	}
	
	/**
	 * Fullscreen swallows back. Otherwise back first steps back in history; with no history it
	 * reaches super (which closes the dialog) only if _AccessBack is set.
	 */
	@Override    
	public boolean onKeyDown( int keyCode, KeyEvent event )     
	{                  
		if(_fullScreen)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				return false;
			}
		}
		else
		{
			if( keyCode == KeyEvent.KEYCODE_BACK )                     
			{             
				if(mWebView.canGoBack())
				{
					mWebView.goBack();
					return false;
				}
				else if(!_AccessBack)
				{
					return false;
				}
			}          
		}
		return super.onKeyDown( keyCode, event );     
	}           

	@Override     
	protected void onCreate( Bundle savedInstanceState ) 
	{        
		super.onCreate( savedInstanceState );                   
		// setUpWebView calls requestWindowFeature, which has to come before addContentView inside
		// it.
		setUpWebView(); 	
	}  

	private void setUpWebView() 
	{        
		requestWindowFeature(Window.FEATURE_NO_TITLE);            
		
		Resources resources = _activity.getResources();
		int nResId = resources.getIdentifier( "custom_webview", "layout", _activity.getPackageName() );
		_mContent = ((LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( nResId, null );
		
		Display display = getWindow().getWindowManager().getDefaultDisplay(); 
		final float scale = getContext().getResources().getDisplayMetrics().density;             

		float[] dimensions = ( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )?DIMENSIONS_DIFF_LANDSCAPE:DIMENSIONS_DIFF_PORTRAIT;

		if(_fullScreen)
		{
			addContentView( _mContent, new LinearLayout.LayoutParams( display.getWidth(),  display.getHeight() ) );     
		}
		else
		{
			// Example: landscape with density 2 subtracts (int)(20*2+0.5)=40 px from the width and
			// (int)(30*2+0.5)=60 px from the height.
			addContentView( _mContent, new LinearLayout.LayoutParams( display.getWidth()-(int)(dimensions[0]*scale+0.5f),  display.getHeight()-(int)(dimensions[1]*scale+0.5f) ) );     
		}
		nResId = resources.getIdentifier( "layout_top", "id", _activity.getPackageName() );
		RelativeLayout layout_top = (RelativeLayout) findViewById( nResId );
		
		if(_fullScreen)
		{
			// INVISIBLE hides the toolbar but still keeps its layout space.
			layout_top.setVisibility(View.INVISIBLE);
		}
		else
		{
			layout_top.setVisibility(View.VISIBLE);
		}
			
		nResId = resources.getIdentifier( "button_home", "id", _activity.getPackageName() );
		Button	button_home = (Button) findViewById( nResId );
		button_home.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( View v ) 
			{	
				// Reloads _URL by GET even in POST mode; after LoadURL this is the latest URL.
				if(_URL.length() >= 1 )
					mWebView.loadUrl(_URL);
			}
		} );
		
		nResId = resources.getIdentifier( "button_back", "id", _activity.getPackageName() );
		Button button_back = (Button) findViewById( nResId );
		// With _AppQuit the history buttons are hidden, and the close button finishes the
		// activity.
		if(_AppQuit)
			button_back.setVisibility(View.INVISIBLE);
		button_back.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( View v ) 
			{	
				if(mWebView.canGoBack())
				{
					mWebView.goBack();
				}
			}
		} );
		
		nResId = resources.getIdentifier( "button_forward", "id", _activity.getPackageName() );
		Button button_forward = (Button) findViewById( nResId );
		if(_AppQuit)
			button_forward.setVisibility(View.INVISIBLE);
		button_forward.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( View v ) 
			{	
				if(mWebView.canGoForward())
				{
					mWebView.goForward();
				}
			}
		} );
		
		nResId = resources.getIdentifier( "button_refresh", "id", _activity.getPackageName() );
		Button button_refresh = (Button) findViewById( nResId );
		button_refresh.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( View v ) 
			{	
				mWebView.reload();
			}
		} );
		
		// close button; shown only when the game asks for it
		nResId = resources.getIdentifier( "button_backtogame", "id", _activity.getPackageName() );
		Button button_back_game = (Button) findViewById( nResId );
		if(_bShowCloseButton == false)
			button_back_game.setVisibility(View.INVISIBLE);
			
			button_back_game.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( View v ) 
			{	
				// With _AppQuit the host activity is finished; otherwise Unity gets "close" before
				// the dialog is dismissed.
				if(_AppQuit)
				{
					WebViewDialog.this.dismiss();
					_activity.finish();
				}
				else
				{
					if( _goName != null )
					{
						UnityPlayer.UnitySendMessage( _goName, "OnWebCall", "close" );	
					}
					WebViewDialog.this.dismiss();
				}
			}
		} );

		nResId = resources.getIdentifier( "webView_main", "id", _activity.getPackageName() );
		mWebView = (WebView) findViewById( nResId );         
		
		mWebView.setVerticalScrollBarEnabled(false); 
		mWebView.setHorizontalScrollBarEnabled(false); 
		mWebView.getSettings().setJavaScriptEnabled(true);              
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		
		mWebView.setPadding(0, 0, 0, 0);
		mWebView.setInitialScale(30);
		
		mWebView.getSettings().setSupportMultipleWindows(true);
		 
		mWebView.setWebViewClient( new FbWebViewClient() ); 
        
		// JavaScript alerts appear as a native dialog that cannot be cancelled, so the page
		// resumes only after OK confirms the result; titles come from string resources looked up
		// by name.
		mWebView.setWebChromeClient( new WebChromeClient() { 
			
		     @Override
		     public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		            new AlertDialog.Builder(_activity)
		            .setTitle(CommonUtilities._GetString(_activity, "AlerDlgTitle"))
		            .setMessage(message)
		            .setPositiveButton(CommonUtilities._GetString(_activity, "ok"),
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            result.confirm();
		                        }
		                    })
		            .setCancelable(false)
		            .create()
		            .show();

		        return true;
		    }
		});

		// A null URL leaves the view empty; the POST constructor sends _postData with the first
		// load.
		if(_URL!=null)
		{
			if(!_usePostUrl)
			{
				mWebView.loadUrl( _URL );               
			}
			else
			{
				mWebView.postUrl(_URL, _postData);				
			}
		}
	}   

	/**
	 * Storing the URL makes the home button return to this page.
	 */
	public void LoadURL(String URL)
	{
		_URL = URL;
		mWebView.loadUrl( _URL );  
	}
	
	/**
	 * layout takes absolute edges, not margins: (10, 10, 500, 400) gives a 490 by 390 view, and
	 * the next layout pass may reset it.
	 */
	public void SetMargins(int nLeft, int nTop, int nRight, int nBottom)
	{
		_mContent.layout(nLeft,nTop, nRight, nBottom);
	}

	/**
	 * Stops loading and detaches the view before destroying it, then closes the dialog; any
	 * exception is logged instead of rethrown.
	 */
	public void Destory()
	{
		try 
		{
			mWebView.stopLoading();
			ViewGroup parent = (ViewGroup)mWebView.getParent();
			if(parent != null)
				parent.removeView(mWebView);
			mWebView.destroy();
		    onStop();
		    dismiss();
		}
		catch (Exception e)
		{
			Log.i("test", e.getMessage());
		}
	}
	
	private class FbWebViewClient extends WebViewClient 
	{
		
		/**
		 * Any SSL error cancels the load.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			handler.cancel();
		}

		private String _url;
		
		/**
		 * Cancels the navigation, reports the URL to Unity, then loads the same URL through
		 * loadUrl on the UI thread, so every link reaches Unity before it opens.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{	
			try 
			{
				if( _goName != null )
				{
					UnityPlayer.UnitySendMessage( _goName, "OnWebCall", url );	
				}		
				
				_url = url;
				_activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(_url);
						}
					});
			}
			catch ( Exception e ) 
			{	
			}
			
			return true;
		}

		@Override
		public void onPageFinished( WebView view, String url ) 
		{
			super.onPageFinished(view,url);
			try 
			{
				// Only finished pages whose URL contains "mi_server" are reported, in addition to
				// the report made when a link is followed.
				if(url.contains("mi_server"))
				{
					if( _goName != null )
					{
						UnityPlayer.UnitySendMessage( _goName, "OnWebCall", url );
					}
				}
			}
			catch ( Exception e ) 
			{	
			}
		}
	}
}
