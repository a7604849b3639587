/*
 * Hosts streamed 3D content inside a RelativeLayout added to this LinearLayout, reporting progress
 * as string codes to a status listener. requestEngine checks three map entries, builds the
 * container and two main-thread handlers, and creates a TriDLoader in isEngineReady. A message 0
 * on messageHandler then runs playContents, which creates the TriDContentsView and starts the
 * content. Each size report resizes that view and posts message 100, which plays it, applies the
 * sound setting and, for paths without "banner", adds a control bar. The vibrating and soundOff
 * flags are shared by that message, the sound button and onResume.
 */
package com.rentanix.adlib.gapping.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentanix.adlib.adrra.trid.TriDContentsView;
import com.rentanix.adlib.adrra.trid.TriDLoadListener;
import com.rentanix.adlib.adrra.trid.TriDLoader;
import com.rentanix.adlib.auil.core.ImageLoader;
import com.rentanix.adlib.gapping.util.c;
import com.rentanix.adlib.gapping.util.d;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <code>ViewGapping</code> 클래스는 gapping을 위해 개발자가 생성해야하는 클래스로 'LinearLayout'을 상속받는다.<br>
 * gapping 을 실행하고 activity 의 life cycle 에 따라 처리하기 하고 상태와 이벤트와 관련해서 listener 처리 한다.
 */
public class ViewGapping extends LinearLayout {
	/**
	 * Set once in the constructor; every system service, loader and child view here is built from
	 * it.
	 */
	Context context;
	/**
	 * Assigned by requestEngine or setActivity; setDim and all posts to the UI thread go through
	 * it.
	 */
	Activity activity;
	/** gapping 실행과 관련하여 상태, 이벤트를 처리 함 */
	Handler messageHandler;
	/** TriDLoader 의 상태 변화를 처리함 */
	Handler stateHandler;
	
	/**
	 * The three paths stay empty until requestEngine copies them from its map; an empty value
	 * makes requestEngine return "1".
	 */
	String engineVersion = "";
	String enginePath = "";
	private String contentsPath = "";

	/**
	 * Created by requestEngine and added to this view on the UI thread; the content view and
	 * control bar are later added inside it.
	 */
	RelativeLayout container;
	/**
	 * Null until playContents finds the engine path on disk, so most uses check for null first.
	 */
	TriDContentsView contentsView;
	/**
	 * Chosen in playContents from the path and replaced by each sizeChanged report before being
	 * applied to the content view.
	 */
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * Cleared by onDestroy, after which no further codes are reported.
	 */
	a statusListener;
	/**
	 * Created in isEngineReady, or in playContents if it is still null there.
	 */
	TriDLoader loader;
	
	/** 로컬 엔진 사용 여부 */
	static boolean localEngine = false;
	/** 진동 모드 플래그 */
	boolean vibrating = false;
	/** mute 설정 여부 */
	boolean soundOff = false;
	/** 콘텐츠 로드 완료 여부 */
	boolean loaded = false;

	/**
	 * Null until the first message 100 for non-banner content; the contentsHidden and
	 * contentsShown callbacks test this to skip banners.
	 */
	private LinearLayout controlBar;
	private ImageView soundButton;
	private int bannerHeightDp = 35;

	/**
	 * <code>ViewGapping</code> 클래스 생성자 <br>
     */
	public ViewGapping(Context context, AttributeSet attrs) {
		super(context, attrs);
    	d.a("{");
    	
    	this.context = context;
    	
    	d.a("}");
	}
	
	/**
	 * gapping을 <code>초기화</code>하는 메소드<br>
	 * Initialize gapping.<br><br>
	 * @param activity	Parent Activity
	 * @param sl		gapping 실행과 관련하여 상태, 이벤트를 처리함
	 * @param map		gapping 실행시 필요한 parameters.<br>
	 * 					I. ENGINE_VERSION<br>
	 * 					II. ENGINE_PATH<br>
	 * 					III. CONTENTS_PATH<br>
	 * @return
	 * result code<br>
	 * 			0 	: success<br>
	 * 			1 	: path does not exist<br>
	 * 			2 	: Exception<br>
	 * 			4 	: engine is not ready<br>
 	 */
	public final String requestEngine(Activity activity, a sl, Map<String, String> map) {
    	d.a("{");	

    	d.c("LEGIO REQ");
    	// Runs before this.activity is assigned below, so it acts on an activity from setActivity
    	// or an earlier call; with none set, setDim swallows the exception.
    	setDim();

		String returnString = "";
		c.a();
		this.engineVersion = c.a(map.get("ENGINE_VERSION"), "");
		c.a();
		this.enginePath = c.a(map.get("ENGINE_PATH"), "");
		c.a();
		this.contentsPath = c.a(map.get("CONTENTS_PATH"), "");
		
		// If any of the three resulting values is empty, "1" is returned before the listener,
		// activity or views are touched.
		if (this.engineVersion.equals("")) {
			d.e("path does not exist");
			returnString = "1";
		} else if (this.enginePath.equals("")) {
			d.e("path does not exist");
			returnString = "1";
		} else if (this.contentsPath.equals("")) {
			d.e("path does not exist");
			returnString = "1";
		} else {

			this.activity = activity;
			
			try{
				// Stored before anything else so the "1" report below and any later failure codes
				// reach the new listener.
				this.statusListener = sl;
				
		    	if (statusListener != null) {
	            	this.statusListener.a(100, "1");
				}
				
				container = new RelativeLayout(activity);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				container.setLayoutParams(layoutParams);
				
				// Adding the container is posted to the UI thread; a failure there reports "7"
				// instead of reaching the caller.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							addView(container);
						} catch (Exception e2) {
					    	if (statusListener != null) {
				            	statusListener.a(100, "7");
							}	        
					    	d.e("Exception : " + e2.toString());	
						}
					}
				});

				// Bound to the main looper, so playContents and the view changes on message 100
				// run on the UI thread whichever thread sends the message.
				messageHandler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
				    	d.a("{");
					    d.b("msg.what : " + msg.what);	        
					    
						switch (msg.what) {
						// engine ready
						case 0:
							playContents(contentsPath);
							break;

						// contents loaded
						case 100:
							
							// A size report can arrive only after playContents created the view,
							// but a null view here still reports "7" and stops.
							if (contentsView == null) {
						    	if (statusListener != null) {
					            	statusListener.a(100, "7");
						    		d.e("triDContentsView is null");		
								}
								break;
							}
							
							// play
							contentsView.notify("action", "play");
							// Sends the current soundOff, as set by checkSoundMode or the sound
							// button, right after starting playback.
							contentsView.notify("sound", soundOff ? "off" : "on");
						    
						    if (statusListener != null) {
				            	statusListener.a(100, "3");
							}
						    
							d.c("try play...");
							
							// Banner content gets no control bar and other content gets one, on its
							// first report; sound mode is also not read for banners, so soundOff keeps
							// its earlier value.
							if (!contentsPath.contains("banner") && controlBar == null) {
								displayControlBars();
							}
							
						    setDim();
							break;
							
						default:
							break;
						}
				    	d.a("}");	        
					}
				};

				// Ignores msg.what for its decision and asks the loader for its state; only state
				// 2 is reported, as "9".
				stateHandler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
				    	d.a("{");
					    d.b("msg.what : " + msg.what);	        
					    d.e("LEGIO msg.what : " + msg.what);	        
					    int state = loader.getState();
					    if (state == 2 && statusListener != null) {
					    	statusListener.a(100, "9");
					    }
					    d.b("triDLoader state : " + String.valueOf(state));	        
				    	d.a("}");	        
					}
				};
				
				
				container.setVisibility(View.VISIBLE);
				
				// Both handlers must exist before this call, because isEngineReady passes them to
				// the new TriDLoader.
				if (isEngineReady()) {
					
					if (!this.contentsPath.contains("banner")) {
						checkSoundMode();
					}
					
			    	// "0" means the loader is ready or in state 0 or 1; otherwise "4", and any
			    	// exception in this block gives "2".
			    	returnString = "0";

				} else {
	            	returnString = "4";
				}

			} catch (Exception e) {
	        	returnString = "2";
	    		d.e("Exception : " + e.toString());	
			}
		}

    	d.b("result : " + returnString);	        
    	d.a("}");
    	
		return returnString;
	}

	private void checkSoundMode() {
		d.a("{");

		// Silent sets soundOff only, vibrate sets both flags, normal clears both; an unknown mode
		// leaves both unchanged.
		int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:	
	    	d.b("AudioManager.RINGER_MODE_SILENT");	        
			vibrating = false;
			soundOff = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
	    	d.b("AudioManager.RINGER_MODE_VIBRATE");	        
			vibrating = true;
			soundOff = true;
			break;				
		case AudioManager.RINGER_MODE_NORMAL:
	    	d.b("AudioManager.RINGER_MODE_NORMAL");	        
			vibrating = false;
			soundOff = false;
			break;
		default :	
	    	d.b("AudioManager.unknown");	        
	    	d.b("AudioManager.getRingerMode() : " + String.valueOf(ringerMode));	        

		}

		// Music already playing forces soundOff even in normal mode, leaving vibrating as it was.
		if(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()){
	    	d.c("music active");	        
			soundOff = true;
		}

		d.a("}");
	}

	/**
	 * Needs OpenGL ES 2.0 or later; each call builds a new TriDLoader, and a loader that is not
	 * ready still counts as ready in state 0 or 1, while an exception from getState leaves the
	 * result false.
	 */
	private boolean isEngineReady() {
    	d.a("{");
		
    	boolean result = false;

	    d.a("{");
		ConfigurationInfo configurationInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
	    d.a("}");
		
		// The version packs the major number in the upper 16 bits, so 0x30000 (ES 3.0) passes and
		// 0x10001 (ES 1.1) fails.
		boolean checkGLES = configurationInfo.reqGlEsVersion >= 0x20000;

		if (checkGLES) {
			int triDLoaderState = Integer.MIN_VALUE;
			
			if (context == null) {
				d.e("context is null");
			} else {
				loader = new TriDLoader(context, messageHandler, engineVersion, enginePath, stateHandler);
			}

			if (loader != null) {
				result = loader.ready();
	
				if(result == false) {
					try{
						triDLoaderState = loader.getState();
						d.a("state ::: " + triDLoaderState);
						result = (triDLoaderState == 0 || triDLoaderState == 1);
						
						d.b("state : " + String.valueOf(triDLoaderState));
					}catch(Exception e){}
				}
			} else {
				result = false;
			}
		} else {
	    	d.e("Check the GLES version used by an application");	
			result = false;
		}
			
    	d.b("resut : " + String.valueOf(result));	
    	d.a("}");
		return result;
	}

	/**
	 * 화면을 '일시정지'하기 위해 Activity 의 onPause 에서 호출되어야 하는 메소드 <br>
	 */
	public void onPause() {
		d.a("{");

	    if (contentsView != null){
	    	contentsView.onPause();
	    }
	    
	    d.a("}");
	}

	/**
	 * 한번 '일시정지'된 이후 ViewGapping이 다시 생성되었을 때 호출되어야 하는 메소드 <br>
	 */
	public void onResume() {
		d.a("{");
		
	    if (contentsView != null){
	        contentsView.onResume();
	        
			// Reapplies the icon and pushes soundOff to the content again, so the content matches
			// the flags after resuming.
			refreshSoundIcon();
			
	        // Focus is taken back if lost and a frame is requested so the view redraws right after
	        // resuming.
	        if (!contentsView.isFocused()) {
	            contentsView.requestFocus();
	        }

			contentsView.requestRender();
	    }
	    d.a("}");
	}

    /**
     * gapping 이 동작하는데 사용된 <code>리소스</code>를 해제하는 메소드 <br>
     */
    public void onDestroy() {
		d.a("{");

    	// The listener is cleared in every case, so forwardListener relays nothing afterwards.
    	if (contentsView != null) {
	    	// "8" is reported only when a content view was created; release is called before the
	    	// listener is dropped.
	    	if (statusListener != null) {
		    	statusListener.a(100, "8");			    			
			}
        	
			contentsView.release();
		}
    			    
		this.statusListener = null;
		
	    d.a("}");
    }
    
    /**
     * Looks up statusListener when each call arrives, not when it was created, so it follows a
     * later onDestroy.
     */
    protected a forwardListener = new a() {

		@Override
		public void a(int resultCode, String message) {
        	d.b("result : " + String.valueOf(resultCode));
        	d.b("message : " + message);
        	
			if (statusListener != null) {
				statusListener.a(resultCode, message);
			}
		}
		
    };

	private void playContents(String path) {
    	d.a("{");
    	
    	d.b("path : " + path);
    	
		Timer timer = new Timer();
			timer.schedule(new TimerTask() {
			
				@Override
				public void run() {
				}
			}, 4000);
			
		// Banner paths get full width and a fixed 50dp height, for example 100px at density 2.0;
		// other content wraps until its first size report.
		if (path.contains("banner")) {
			this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
		} else {
			this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		
		
		
		TriDLoadListener listener = new TriDLoadListener() {	
			@Override
			public void contentsStatus(int code, String url) {
		    	d.b("contentsStatus : " + String.valueOf(code));	        
		    	d.b("url : " + url);	        
		    	d.b("layoutParams.width : " + String.valueOf(layoutParams.width));	        
		    	d.b("layoutParams.height : " + String.valueOf(layoutParams.height));	        

				// Code -1 destroys and hides the view, but the view stays attached and referenced.
				if (code == -1) {
					contentsView.destroy();
					contentsView.setVisibility(View.GONE);
				}
			}

			@Override
			public void contentsLoaded() {
		        loaded = true;
		        
		        d.c("setVisible : true");
				d.c("LEGIO LAYOUT SUC");
		        
			}

			@Override
			public void contentsChanged(String url) {
		    	d.b("url : " + url);	        

			}

			@Override
			public void contentsHidden() {
		    	// The control bar is shown while content is hidden and hidden while it is shown;
		    	// banner content, or content that has not reported its size yet, has no bar.
		    	if (controlBar == null) {
		    		return;
		    	}
		    	d.b("visibility : " + controlBar.getVisibility());	        
				
				if (controlBar.getVisibility() == View.GONE) {
			    	d.b(":::::::: new:: ");	        
					soundButton.setVisibility(View.VISIBLE);
					controlBar.setVisibility(View.VISIBLE);
					controlBar.invalidate();
				}
				
			}

			@Override
			public void contentsShown() {
		    	if (controlBar == null) {
		    		return;
		    	}
		    	d.b("visibility : " + controlBar.getVisibility());	        
				
				if (controlBar.getVisibility() == View.VISIBLE) {
					soundButton.setVisibility(View.GONE);
					controlBar.setVisibility(View.GONE);
					controlBar.invalidate();
		 	    	d.b(":::: ");	        
				}
				
			}

			@Override
			public void sizeChanged(int width, int height) {
				
		    	d.b("url : " + width + "/" + height);	        
		    	
				// A dimension equal to MATCH_PARENT (-1) is ignored; others are in dp, so 300x250
				// at density 1.5 becomes 450x375px.
				if (width != LayoutParams.MATCH_PARENT && height != LayoutParams.MATCH_PARENT) {
					layoutParams = new RelativeLayout.LayoutParams(dpToPx(width), dpToPx(height));
					
					activity.runOnUiThread(new Runnable() {
			            public void run() {
			    
					    	d.b("url / stateHandler : " + messageHandler);
					    	if (contentsView != null) {
					    		contentsView.setLayoutParams(layoutParams);
					    	}
			        
				        	// Posted after the new params are applied, so every size report
				        	// triggers another round of play, sound notify and setDim.
				        	messageHandler.sendMessage(messageHandler.obtainMessage(100));
			            }
			        });
					
				}
			}
		
		};

		// Covers a call that arrives without isEngineReady having created a loader; a constructor
		// failure is caught and leaves loader null.
		if (loader == null) {
		    d.d("tridloader is null");	        
		    try {
				loader = new TriDLoader(context, messageHandler, engineVersion, enginePath, stateHandler);
			} catch (Exception e1) {
	    		d.d("Exception : " + e1.toString());	
			}
		}

		if (loader == null) {
		    d.e("tridloader is null");	        
		} else {
			// The path reported by the loader replaces the one from the request map.
			enginePath = loader.getEnginePath();
			localEngine = loader.isLocalEngine();
		}

		// Fallback under the app's files directory, for example engineVersion "3" gives
		// "<files>/tridadrra3", treated as not local.
		if (enginePath.equals("")) {
		    d.b("tridloader is none : try set value...");	        
			enginePath = context.getFilesDir().getPath() + "/tridadrra" + engineVersion;
			localEngine = false;
		}

    	d.c("engine_path : " + enginePath);
    	d.c("is_local_engine : " + String.valueOf(localEngine));

		try {
			File file = new File(enginePath);
			
	        // A missing engine path reports "6" and leaves contentsView null, so goToApp below is
	        // skipped.
	        if (file.exists() != true) {
	        	if (statusListener != null) {
	            	statusListener.a(100, "6"); 
				}
		    	d.e("internal-engine does not exist");
			} else {
				contentsView = new TriDContentsView(context, null, null, null, listener, enginePath, false, localEngine);
				contentsView.setZOrderOnTop(false);
				contentsView.setFocusable(true);
				contentsView.setFocusableInTouchMode(true);
				
				// The view is added centered with whatever layoutParams hold at this point;
				// sizeChanged replaces them later.
				activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	container.setGravity(Gravity.CENTER);
						container.addView(contentsView, layoutParams);
		            }
		        });
			}
	        
		} catch(Exception e){
        	// Any exception while checking the path or building the view reports "7".
        	if (statusListener != null) {
            	statusListener.a(100, "7"); 
			}
	    	d.e("Exception : " + e.toString());	
		}

		if (contentsView != null) {
			contentsView.setVisibility(View.VISIBLE);
			
	        contentsView.goToApp(path, null);
		}

    	d.c("gotoapp [" + path + "]");
    	d.a("}");
    	
	}
	
	/**
	 * The icon shows vibrating first, then soundOff, then sound on; exceptions, including ones
	 * from the image loader, are only logged.
	 */
	final void refreshSoundIcon() {
    	d.a("{");
		
		dpToPx(bannerHeightDp);

		try {
			
			if (vibrating) {
				ImageLoader.getInstance().displayImage(com.rentanix.adlib.platform.c.a().e.D(), soundButton);
			} else if (soundOff){
				ImageLoader.getInstance().displayImage(com.rentanix.adlib.platform.c.a().e.C(), soundButton);
			} else {
				ImageLoader.getInstance().displayImage(com.rentanix.adlib.platform.c.a().e.B(), soundButton);
			}
			
			if (contentsView != null) {
			    contentsView.notify("sound", soundOff ? "off" : "on");
	        }
			
		} catch (Exception e) {
	    	d.e("Exception : " + e.toString());	
		}
		
	    d.a("}");
	}

	private void displayControlBars() {
    	d.a("{");

		dpToPx(bannerHeightDp);
		
		// Hides only the control bar; the content keeps playing and the bar returns when the
		// content reports being hidden.
		ImageView closeButton = new ImageView(context);
		ImageLoader.getInstance().displayImage(com.rentanix.adlib.platform.c.a().e.E(), closeButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				controlBar.setVisibility(View.GONE);
				
			}
			
		});

		soundButton = new ImageView(context);
		refreshSoundIcon();
		
		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				    d.b("currentView.soundOff : " + soundOff);	        
				
				// Taps are ignored until a content view exists.
				if (contentsView == null) {
					
				} else {
					// Toggling clears vibrating so the icon follows soundOff alone; from vibrate
					// mode one tap gives soundOff false and sends "on" to the content.
					vibrating = false;
					soundOff = !soundOff;
					
					refreshSoundIcon();
				}
			}
			
		});
		
		ImageView closeContentsButton = new ImageView(context);
		ImageLoader.getInstance().displayImage(com.rentanix.adlib.platform.c.a().e.F(), closeContentsButton);

		closeContentsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Destroys and hides the content, then shows the bar again so it stays on screen
				// after the content is gone.
				contentsView.destroy();
				contentsView.setVisibility(View.GONE);
				controlBars(true);
			}
		});
		
		// One right-aligned, full-width row holding close-bar, sound and close-content buttons in
		// that order, added to the container on top of the content.
		controlBar = new LinearLayout(context);
		LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		controlBar.setOrientation(LinearLayout.HORIZONTAL);
		controlBar.setGravity(Gravity.RIGHT);
		
		controlBar.addView(closeButton);
		controlBar.addView(soundButton);
		controlBar.addView(closeContentsButton);
		
		container.addView(controlBar, controlParams);
    	d.a("}");
	
	}
	
	private void controlBars(final boolean show) {
    	d.a("{");

		// A no-op for banner paths, where no control bar is ever created.
		if (!contentsPath.contains("banner")) {
    		controlBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
			
    	d.a("}");
	}
	
	public final int dpToPx(int dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 2.625 is
	    // 131.25, plus 0.5 gives 131.75, which becomes 131.
	    return (int)(dp * density + 0.5f);
	}

    /**
     * Clears any dimming behind the host window; it runs at the start of requestEngine and after
     * each message 100, and any exception is swallowed.
     */
    public void setDim() {
    	d.a("{");
    	
    	try {
    		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			
		}
    	
    	d.a("}");
    }
    
    /**
     * Lets setDim and the UI-thread posts use an activity without going through requestEngine.
     */
    public void setActivity(Activity activity) {
    	this.activity = activity;
    }
    
}
