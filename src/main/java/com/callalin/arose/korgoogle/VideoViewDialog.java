/*
 * Plays one video over the whole display inside a dialog and reports touches and completion to
 * Unity by sending messages to "@EventManager". onCreate reads the display size, builds the
 * RelativeLayout and calls setUpVideoView, which attaches the listeners and sets the URI. Playback
 * starts only in the prepared callback. A caption overlay (InfoView) is created on the first
 * ShowText call and drawn by its own thread until DismissText stops and joins that thread.
 * PlayNextVideo and MovieSeekTo do nothing until onCreate has created _view; DismissVideo closes
 * the dialog, clears the shared MainActivity toast and video reference, and then removes the
 * caption.
 */
package com.callalin.arose.korgoogle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoViewDialog extends Dialog { 
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
	/**
	 * Static, so every new dialog overwrites it; DismissText and InfoView use the activity of the
	 * most recently constructed dialog.
	 */
	private static Activity _activity = null;
	private MyVideoView _view;
	private String _strUrl;
	private String _toastMessage;	
	private RelativeLayout _mContent = null;
	private InfoView _infoView = null;
	
	private int _nMinHeight = 0;
	private int _nMinWidth = 0;
	private boolean bPlay = false;
	
	private long Time = 0;
	private boolean bTouch = false;
		
	/**
	 * When true, a touch either shows the hint toast or, with _bSkip, finishes the movie early.
	 */
	private boolean _bTouchClose = true;
	private boolean _bSkip = false;
	
	/**
	 * Applied to both channels each time a clip is prepared; 1.0f is full volume.
	 */
	private float _Volume = 1.0f;
	
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * the view itself is only built in onCreate.
	 */
	public VideoViewDialog(Context context, String strUrl, boolean bTouchClose, String toastMessage, boolean bSkip) {
	   super( context );
	   _strUrl = strUrl;
	   _activity = (Activity) context;	   
	   _bTouchClose = bTouchClose;
	   _toastMessage = toastMessage;
	   _bSkip = bSkip;
	}

	/**
	 * Only back-key down events are kept from Dialog's default handling; every other key and
	 * action reaches super.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) 
	{
	   // the back key is swallowed while the video plays
	   if( event.getAction() == KeyEvent.ACTION_DOWN )
	   {
	      if( keyCode == KeyEvent.KEYCODE_BACK )
	      {
	         return false;
	      }
	   }        
	   return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
	   // setUpVideoView calls requestWindowFeature, which must run before setContentView adds
	   // content, so this order is required.
	   super.onCreate( savedInstanceState );		
	   
	   _mContent = new RelativeLayout( getContext() );
	   Display display = getWindow().getWindowManager().getDefaultDisplay();
	   // A transparent window background keeps any dialog frame colour from showing around the
	   // video.
	   getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		 
	   // The width and height are stored because both the content view and each InfoView are sized
	   // from them.
	   _nMinWidth = display.getWidth();
	   _nMinHeight = display.getHeight();
	   
	   Log.w("LOG_native", "Width = " + _nMinWidth + "   Height = " + _nMinHeight);

	   setUpVideoView();
	   	
	   setContentView(_mContent, new LinearLayout.LayoutParams(_nMinWidth,_nMinHeight));
	}
	
	/**
	 * setVideoURI starts a new preparation, so onPrepared starts the new clip and applies the
	 * volume again; _bSkip keeps its constructor value.
	 */
	public void PlayNextVideo(String strUrl, boolean bTouchClose, String toastMessage)
	{
		if(_view != null)
		{
			_strUrl = strUrl;
			_bTouchClose = bTouchClose;
			_toastMessage = toastMessage;
			   Uri video = Uri.parse(_strUrl);	
			   _view.setVideoURI( video );	
		}
	}
	
	/**
	 * Seeks only forward, in milliseconds: at position 5000 a request for 3000 is ignored and a
	 * request for 8000 jumps ahead.
	 */
	public void MovieSeekTo(int nStart)
	{
		if(_view != null)
		{
			if(nStart > _view.getCurrentPosition())
			{
				_view.seekTo(nStart);
			}
		}
	}
	
	/**
	 * Called from the completion listener before FinishVideo; cancelling the shared toast keeps a
	 * pending skip hint from outliving the video.
	 */
	public void DismissVideo()
	{
		this.dismiss();
		
		if ( MainActivity.mToast != null )
		{
			MainActivity.mToast.cancel();
			MainActivity.mToast = null;
		}
		
		MainActivity.video = null;
		DismissText();
	}
	
	/**
	 * The caption view is made with the dialog's size on the first call and put over the video.
	 */
	public void ShowText( String strText )
	{
		if( _infoView == null )
		{
			_infoView = new InfoView( getContext(), _nMinWidth, _nMinHeight );
			// The video surface is also placed on top, so the caption surface needs the same flag
			// to be composed above the window.
			_infoView.setZOrderOnTop( true );
			_mContent.addView( _infoView, FILL );
		}
		_infoView.ShowMessage( strText );
	}

	/**
	 * The field is cleared before the view is torn down so a later ShowText builds a fresh
	 * InfoView; DismissView blocks until the draw thread ends.
	 */
	public void DismissText()
	{
		if( _infoView != null )
		{
			final InfoView infoView = _infoView;
			_infoView = null;
			infoView.DismissView();
			// only the UI thread may take the view away; DismissVideo may run on Unity's thread
			_activity.runOnUiThread( new Runnable() { public void run() { _mContent.removeView( infoView ); } } );
		}
	}
	
	/**
	 * Sends only the Unity message and leaves the dialog open; the completion path calls
	 * DismissVideo before this.
	 */
	public void FinishVideo()
	{
		UnityPlayer.UnitySendMessage( "@EventManager", "FinishMovie", "" );			
	}

	public void ShowButton( int nX, int nY, int nWidth, int nHeight, String strImage )
	{
		MainActivity.ShowMovieButton( _activity, nX, nY, nWidth, nHeight, strImage );
	}
	
	/**
	 * VideoView subclass whose measured size is always the full display, whatever the parent asks
	 * for.
	 */
	class MyVideoView extends VideoView 
    { 
       public MyVideoView( Context context )
       {
          super( context );
       }
                             
       @Override
       protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
       {
  			// always fill the whole display
  			Display dis = VideoViewDialog.this.getWindow().getWindowManager().getDefaultDisplay();
  			setMeasuredDimension(dis.getWidth(), dis.getHeight());     	
       }
       
       /**
        * Changes only the surface buffer size; because onMeasure still reports the display size,
        * the view's bounds stay the same.
        */
       public void changeVedioSize(int width,int height){

    	   	   getHolder().setFixedSize(width, height);
    	   	   this.forceLayout();
	           invalidate();
    	   }

    }

	private void setUpVideoView()
	{
	   Log.w("LOG_native", "setUpVideoView = " + _nMinWidth + ", " + _nMinHeight );
	   requestWindowFeature(Window.FEATURE_NO_TITLE);  

	   // The listeners are attached before setVideoURI below so that no prepare or error callback
	   // is missed.
	   _view = new MyVideoView( _activity );	   
	   Uri video = Uri.parse( _strUrl );	
	   
	   _view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	DismissVideo();
            	FinishVideo();
            }
	   });
	   
	   _view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		        @Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
		            // Returning false leaves the error unhandled here, so VideoView's own error
		            // handling runs.
		            return false;
		        }
		  });

	    // Volume and start are applied on every preparation, including the one that PlayNextVideo
	    // triggers.
	    _view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	   	@Override
	    public void onPrepared(MediaPlayer mp) {
	   		if(mp != null)
	   		{
	   			mp.setVolume(_Volume,_Volume);
	   		}
		        _view.start();
		        _view.requestFocus();                
		        bPlay = true;
	   		}
	   });
	   

	   	_view.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // getAction is not masked, so only a primary-pointer down matches ACTION_DOWN;
	            // other pointers fall through to return false.
	            int action = event.getAction();
	            switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	if(_bTouchClose)
	            	{
				    	// a second touch while the hint toast is visible skips the video
				    	if ( MainActivity.mToast != null && MainActivity.mToast.getView().getWindowVisibility() == View.VISIBLE )
				    	{
				    		// With _bSkip false, a second touch during the toast does nothing
				    		// beyond the TouchMovie message below.
				    		if(_bSkip)
				    		{
				    			FinishVideo();
				    		}
				    	}
				    	else
				    	{
				    		// The toast is stored in the shared MainActivity field so that
				    		// DismissVideo can cancel it and the next touch can test its
				    		// visibility.
				    		MainActivity.mToast= Toast.makeText(getContext(), _toastMessage, Toast.LENGTH_SHORT);
				    		MainActivity.mToast.show();
				    	}
				    }
	            	// Sent on every down touch whether or not _bTouchClose is set; the argument is
	            	// the playback position in milliseconds as a decimal string.
	            	UnityPlayer.UnitySendMessage( "@EventManager", "TouchMovie",  Integer.toString( _view.getCurrentPosition() ) );		            		
	                break;
	            case MotionEvent.ACTION_MOVE:
	                break;
	            case MotionEvent.ACTION_UP:
	                break;
	            }
	            
	            // The event is not consumed, so the view's own touch handling still runs after
	            // this listener.
	            return false;
	        }
	    });

	   _view.setVideoURI( video );
	   
	   _view.setZOrderOnTop(true);
	   
	   Time = SystemClock.uptimeMillis() + 20000;
	   	
	   _mContent.addView( _view, FILL );
	}

	/**
	 * A transparent SurfaceView that draws a caption box and text near the bottom edge.
	 * surfaceCreated starts a thread that loops while _bPlay is true and draws only while
	 * _IsViewInfo is set.
	 */
	class InfoView extends SurfaceView implements SurfaceHolder.Callback, Runnable  
	{ 
		
		private int _width;
		private int _height;
		private int _fontsize;
		
		private Bitmap _LabelImg = null;
		
		private float _pos_message_x;
		private float _pos_message_y;
		
		private Rect _rectLabelImg;
		
		private String _message = "";

		private Thread _thread;
		private SurfaceHolder _holder;
		
		private boolean _IsViewInfo = false;
		private boolean _bPlay = true;

		private Paint			_paint;

		public InfoView( Context context, int nWidth, int nHeight )
		{
			super( context );
			
			// These defaults are overwritten by nWidth and nHeight just below.
			_width = 1280;
			_height = 768;
			_fontsize = 48;
			_pos_message_x = 0;
			_pos_message_y = 0;
			_rectLabelImg = new Rect(0, 0, 0, 0);
			_paint = new Paint();
			
			_width = nWidth;
			_height = nHeight;
			
			// The box is 800 px wide and centred; e.g. with width 1920 and font size 48 it spans
			// 560..1360, and vertically from height-170 to height-50.
			_rectLabelImg.left = (int)( _width * 0.5f ) - 400;
			_rectLabelImg.right = _rectLabelImg.left + 800;
			_rectLabelImg.top = _height - (int)( 50 + _fontsize * 2.5f );
			_rectLabelImg.bottom = _rectLabelImg.top + (int)(_fontsize * 2.5f );
			
			_holder = getHolder();
			_holder.addCallback(this);
			// A transparent format lets the video show through wherever nothing is drawn.
			_holder.setFormat( PixelFormat.TRANSPARENT );
			
	        // The drawable is looked up by name through CommonUtilities and must be a
	        // BitmapDrawable for this cast to succeed.
	        BitmapDrawable bgImg = (BitmapDrawable)context.getResources().getDrawable(CommonUtilities.GetDrawable(_activity, "win_t_borderbk1"));
	        if(bgImg != null)
	        	_LabelImg = bgImg.getBitmap();
		}

		/**
		 * If surfaceCreated never ran, _thread is null and the resulting exception is caught and
		 * logged instead of joined.
		 */
		public void DismissView()
		{
			_bPlay = false;
			
			try
			{
				_thread.join();
			}
			catch( Exception e )	{	Log.e( "LOG_native", "InfoView - DismissView [ " + e.toString() + " ]" );	}
		}
		
		/**
		 * An empty string hides the caption but keeps the old text; a non-empty one sets the text
		 * baseline centred, 100 px above the bottom edge, inside the label box.
		 */
		public void ShowMessage(String Mes)
		{
			if(Mes.length() == 0)
			{
				_IsViewInfo = false;				
			}
			else
			{
				_message = Mes;
				_IsViewInfo = true;
				
				_pos_message_x = _width * 0.5f;
				_pos_message_y = _height - 100;
			}
		}
		
		/**
		 * A new draw thread is started each time the surface is created.
		 */
		@Override
		public void surfaceCreated( SurfaceHolder holder )
		{			
			_thread = new Thread(this);
			_thread.start();
		}

		@Override
		public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) 	{			
		}

		@Override
		public void surfaceDestroyed( SurfaceHolder holder )  	{		

		}
		
		@Override
		public void run() 
		{
			while( _bPlay )
			{
				if(_IsViewInfo)
				{
					Canvas canvas = _holder.lockCanvas();
					// lockCanvas can return null while the surface is not ready, so that frame is
					// skipped and the loop tries again.
					if ( canvas != null )
					{
						synchronized(_holder)
						{	
							_paint.setAntiAlias( true );
							_paint.setTextSize( _fontsize );  
							_paint.setTextAlign(Paint.Align.CENTER);
							_paint.setStyle( Paint.Style.FILL );  
							_paint.setColor( Color.WHITE );
							if(_LabelImg != null)
								canvas.drawBitmap(_LabelImg,null, _rectLabelImg, _paint);	
						
							// Drawn after the bitmap, so the text sits on top of the label image.
							canvas.drawText(_message, _pos_message_x, _pos_message_y, _paint);
						}
						
						_holder.unlockCanvasAndPost( canvas );
					}
				}
			}
		}
	}
}
