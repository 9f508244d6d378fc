/*
 * Native game activity that runs startup and then the per-session services. onCreate launches the
 * expansion downloader (request 11) or the sting screen (request 10), or finishes creation at
 * once. Either result sets finishPending, so the next onStart runs finishCreation, which builds
 * the JNI bridge and the service objects from abstract factory methods that subclasses supply.
 * onStart and onStop start and cancel a GameTicker thread and pass lifecycle calls on to the
 * cloud, ads, analytics and gamepad objects. The alert dialogs share dialogState with the click
 * and cancel listeners, which send the user's answer to the native bridge or to quitApp.
 */
package com.belnevik.ttr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnevik.expansion.ExpansionFiles;
import com.belnevik.expansion.TTRDownloaderActivity;
import com.belnevik.expansion.XapkFile;
import com.belnevik.resources.Strings;
import com.belnevik.services.AdsInterface;
import com.belnevik.services.Log2;
import com.belnevik.services.LoopTask;
import com.belnevik.services.Platform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.io.File;

public abstract class TTR extends NativeActivity {

	static int tickerTicket;
	/**
	 * Static, so it outlives this instance within the process; once it is set, onCreate does not
	 * launch the sting again, even when "cs" reads 0.
	 */
	private static boolean stingShown;

	/**
	 * Both static fields are set in onCreate and point at the most recently created activity; they
	 * are null before the first onCreate.
	 */
	protected static Context appContext;
	private static TTR instance = null;
	/**
	 * Null until finishCreation and again after terminate, which is why onPause, onStop and
	 * onBackPressed test it.
	 */
	JNI nativeBridge;
	protected LoopTask cloudInterface;
	Log2 achievementsInterface;
	Platform statsInterface;
	ConnectivityManager connectivityManager;
	ActivityBridge gameHelper;
	/**
	 * Set by every onPause and used once by the next full onResume to call resumeOnFocusGain.
	 */
	boolean wasPaused;
	/**
	 * Both are read again on every onStart.
	 */
	Display display;
	int rotation;

	private Thread loopThread;
	/**
	 * Becomes true only through goImmersive when DeviceSettings allows immersive mode; the
	 * visibility listener and onWindowFocusChanged act only while it is true.
	 */
	boolean wantImmersive;
	private boolean immersiveListenerSet;
	/**
	 * A single ticker object; onStart wraps it in a new thread each time and stopTicker cancels
	 * it.
	 */
	GameTicker ticker = new GameTicker(this);
	/**
	 * True while the downloader or the sting started from onCreate is pending; onResume and
	 * onStart then skip game setup.
	 */
	private boolean launchingActivity;
	private boolean finishPending;
	/**
	 * Stays true from onCreate until the first full onResume, which clears it and calls sendSave
	 * once.
	 */
	private boolean justCreated;
	private boolean stingSkipped;
	private boolean creationFinished;
	/**
	 * Set by quitApp before terminate, so the visibility listener does not send a resume during
	 * shutdown.
	 */
	boolean terminating;
	/**
	 * Assigned only on the Google Play channel when getExpansionEntries is non-null; otherwise it
	 * stays null.
	 */
	private ExpansionFiles expansionFiles;

	public TTR() {
		log("xxx Construction");
	}

	/**
	 * Reachable from onCreate and, after the sting or downloader returns, from onStart;
	 * creationFinished makes it run once per instance. The screen size is read before
	 * goImmersive, so initGraphics gets the size with bars shown. nativeBridge must exist before
	 * finishSetup, which subclasses may use.
	 */
	private void finishCreation() {
		log("finishCreation()");
		if ( creationFinished )
			return;
		// The flag is set before any work is done, so a repeated call returns at once, even if
		// this one throws part way through.
		creationFinished = true;
		
		DeviceSettings.setAndroidId( Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) );
		log( "ANDROID_ID '" + DeviceSettings.getAndroidId() + "', " + DeviceSettings.getAndroidIdCrc() );

		Display d = getWindowManager().getDefaultDisplay();
		Point myPoint = new Point();
		d.getSize(myPoint);
		int xWidth = myPoint.x;
		int yHeight = myPoint.y;
		log("Screen size (unimmersive) " + xWidth + " x " + yHeight);

		goImmersive();

		DeviceSettings.initPreferences(getPreferences(MODE_PRIVATE));

		log("JNI");
    	nativeBridge = new JNI();
    	nativeBridge.initGraphics(xWidth, yHeight);
        nativeBridge.SetLocale( new LocaleResolver().getLocaleIndex() );

        log("Achievements");
    	achievementsInterface = createAchievements();
    	statsInterface = createStats();

    	// If needsAdsInterface returns false, adsInterface stays null and the null checks in
    	// onBackPressed, onStart, onStop and onDestroy skip it.
    	if ( needsAdsInterface() ) {
    		adsInterface = createAdsInterface();
    	}
    	
        log("Moga");
		// Created only here, so onPause and onResume see a null controller until creation
		// finishes.
		mogaController = new GamepadInput();
		
		finishSetup();
	}
	
	/**
	 * The rest of creation waits for the next onStart, which clears this flag and
	 * launchingActivity before calling finishCreation.
	 */
	private void requestFinishOnStart() {
		finishPending = true;
	}
	
	/**
	 * Installed at most once per instance, although goImmersive calls this on every focus gain.
	 */
	private void setupImmersiveListener() {
		if ( immersiveListenerSet == false ) {
			immersiveListenerSet = true;
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
				        @SuppressLint("InlinedApi")
						@Override
				        public void onSystemUiVisibilityChange(int visibility) {
				        	// While StoreChannel.isAmazonDevice is true, visibility changes are
				        	// ignored.
				        	if (StoreChannel.isAmazonDevice()) {
				        		log("Ignoring");
				        		return;
				        	}
				            // Both FULLSCREEN and HIDE_NAVIGATION must be set. If either bit is
				            // missing while immersion is wanted, for example after the user swipes
				            // the bars in, the ticker is put on hold until goUnImmersive releases
				            // it.
				            if (wantImmersive && (visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
				                log("We've become un-immersed while we wanted to be immersed");
				                ticker.requestHold();
				                if ( ! terminating )
				                	nativeBridge.sendResume();
				            }
				        }
				    });
		}
	}

	private boolean isPlayServicesAvailable() {
		// Only ConnectionResult.SUCCESS counts as available; any other status, such as an update
		// being needed, gives false.
		if ( GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS )
			return true;
		else
			return false;
	}
	
	public static Context getAppContext() {
		return appContext;
	}

	// From NativeActivity
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		// Pass on to whoever needs it
		super.onActivityResult(req, res, data);
		// gameHelper gets the first claim on each result. Codes 10 and 11 are the sting and the
		// downloader launched from onCreate; res is not checked, so creation continues whatever
		// result they return. Any other code goes to cloudInterface.
		if ( (gameHelper == null || !gameHelper.onActivityResult(req, res, data)) ) {
			if ( req == 10 ) {
				log("onActivityResult for Sting");
				requestFinishOnStart();
			}
			else if ( req == 11 ) {
				log("onActivityResult for Downloader");
				requestFinishOnStart();
			}
			else {
				log("onActivityResult: Req - " + req + ", Res - " + res);
				if ( cloudInterface != null )
					cloudInterface.onActivityResult(req, res, data);
			}
		}
	}

    @Override
    public void onBackPressed() {
    	log("onBackPressed()");
    	// The ads interface may consume the back press; otherwise the native side gets a reset.
    	// Before finishCreation has run, nativeBridge is null and the press does nothing.
    	if ( adsInterface == null || ! adsInterface.handleBackPressed() ) {
    		if ( nativeBridge != null ) {
    			nativeBridge.sendReset();
    		}
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	log("\n\n\n\nonCreate()");
		super.onCreate(savedInstanceState);
    	instance = this;
    	appContext = this;
        justCreated = true;
    	
        // finish() does not return from onCreate, so the steps below still run after the toast.
        if (StoreChannel.isChannelPackage(getPackageName())) {
        	// Carry on as normal.
        }
        else {
        	// Something's up.
        	Toast.makeText( getAppContext(), "Failed sanity check", Toast.LENGTH_LONG ).show();
        	finish();
        }
		DeviceSettings.packageName = getPackageName();
		DeviceSettings.checkImmersiveSupport();
		DeviceSettings.readDeviceModel(this);
        log("Immersive mode " + (DeviceSettings.immersiveAllowed ? "allowed" : "not allowed"));

		SharedPreferences pref = null;
		try {
			pref = getPreferences(MODE_PRIVATE);
			// "cs" is written 1 when the sting is launched and 0 when creation goes on directly.
			// First launch: no "cs", so the sting shows and "cs" becomes 1; next launch: 1 means
			// skip, and "cs" becomes 0; the launch after that shows the sting again.
			if ( pref.contains("cs") ) {
				if ( pref.getInt("cs", 0) != 0 ) {
					stingSkipped = true;
					log("skip 1");
				}
			}

			// A separate "Sting" preferences file; because contains is checked first, the stored
			// "as" value decides and the default true is never used.
			SharedPreferences prefSting = getSharedPreferences("Sting", MODE_PRIVATE);
			if ( prefSting.contains("as") ) {
				if ( prefSting.getBoolean("as", true ) ) {
					stingSkipped = true;
					log("skip 2");
				}
			}
		}
		catch (Exception e) {
		}

		log( "SKU - " + StoreChannel.getChannelName() );

		// Only the Google Play channel checks expansion files, and only when the variant has
		// entries; other channels never download.
		boolean needsFiles = false;
		if ( StoreChannel.isGooglePlayChannel() && getExpansionEntries() != null ) {
			expansionFiles = new ExpansionFiles( getExpansionEntries() );
			// needsFiles stays false on other channels, and also when areFilesDelivered reports
			// that the files are present.
			needsFiles = ! expansionFiles.areFilesDelivered(this);
			XapkFile[] x = getExpansionEntries();
			int n = x.length;
			log( "x is this big: " + n );
			boolean[] isMain = new boolean[ n ];
			int[] version = new int[ n ];
			long[] length = new long[ n ];
			for ( int i = 0 ; i < n ; ++i ) {
				isMain[i] = x[i].isMain;
				version[i] = x[i].version;
				length[i] = x[i].fileSize;
				log( "Entry: " + isMain[i] + ", " + version[i] + ", " + length[i] );
			}
		}

		// The downloader gets three parallel arrays, in which index i describes entry i, plus the
		// key from getExpansionKey; its result comes back as request 11.
		if ( needsFiles ) {
			log("Need to download expansion file");
			launchingActivity = true;
			Intent dl = new Intent(this,TTRDownloaderActivity.class);
			XapkFile[] x = getExpansionEntries();
			int n = x.length;
			log( "x is this big: " + n );
			boolean[] isMain = new boolean[ n ];
			int[] version = new int[ n ];
			long[] length = new long[ n ];
			for ( int i = 0 ; i < n ; ++i ) {
				isMain[i] = x[i].isMain;
				version[i] = x[i].version;
				length[i] = x[i].fileSize;
				log( "Entry: " + isMain[i] + ", " + version[i] + ", " + length[i] );
			}
			dl.putExtra("IsMain", isMain);
			dl.putExtra("Version", version);
			dl.putExtra("Length", length);
			dl.putExtra("key", getExpansionKey());
			startActivityForResult(dl, 11);
		}
		else {
			// The sting is shown only if it has not been shown in this process and neither
			// preference asked to skip it.
			if ( stingShown == false && stingSkipped == false ) {
				DeviceSettings.savePrefInt(pref,"cs",1);
				stingShown = true;
				launchingActivity = true;
				Intent i = new Intent(this, Sting.class);
				startActivityForResult(i, 10);
			}
			else {
				// pref can still be null here if getPreferences threw above.
				DeviceSettings.savePrefInt(pref,"cs",0);
				finishCreation();
			}
		}
	}

    @Override
    protected void onDestroy() {
        log("onDestroy()");
        // The ticker is cancelled first, so it stops before the helpers and the controller are
        // torn down.
        stopTicker();
        log("XXXXXX 1");
        if ( gameHelper != null )
        	gameHelper.onDestroy();
        log("XXXXXX 2");
        if ( adsInterface != null )
        	adsInterface.onDestroy();
        log("XXXXXX 3");
        if ( mogaController != null )
        	mogaController.destroyController();
        log("XXXXXX 4");
    	super.onDestroy();
        log("XXXXXX 5");
    }

    @Override
    protected void onPause() {
    	log("onPause() L1");
    	super.onPause();
        wasPaused = true;
        if ( nativeBridge != null ) {
        	// The null check covers a pause that happens while the sting or downloader is pending.
        	nativeBridge.pauseOnFocusLoss();
        }
        if (mogaController != null)
            mogaController.pauseController();
        if ( cloudInterface != null )
            cloudInterface.onPause();
        onPlatformPause();
    	log("onPause() /L1");
    }

    @Override
    protected void onRestart() {
    	log("onRestart()");
    	super.onRestart();
    }

    @Override
    protected void onResume() {
    	log("onResume() L1");
    	super.onResume();
    	// Skipped while an activity launched from onCreate is pending; nativeBridge only exists
    	// after finishCreation.
    	if ( launchingActivity == false ) {
            if ( wasPaused ) {
                wasPaused = false;
                // Not null-checked, because launchingActivity is false only after finishCreation
                // has built nativeBridge. Example: the pause while the sting was up set wasPaused,
                // then onStart ran finishCreation, so this call reaches the bridge.
                nativeBridge.resumeOnFocusGain();
            }
            DeviceSettings.playServicesAvailable = isPlayServicesAvailable();
            // The cloud interface is created lazily on a full resume rather than in
            // finishCreation; a factory that returns null is asked again on each resume.
            if (cloudInterface == null)
            	cloudInterface = createCloudInterface();
            log( "cloud interface " + (isCloudReady() ? "OK" : "null") );
            if (cloudInterface != null)
            	cloudInterface.onResume();
            if ( justCreated ) {
            	log("Was just created");
            	justCreated = false;
            	nativeBridge.sendSave();
            }
            if (mogaController != null)
                mogaController.resumeController();
            if ( gameHelper != null )
            	gameHelper.onResume();
            onPlatformResume();
    	}
    	log("onResume() /L1");
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onStart() {
    	log("onStart()");
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Read before super.onStart on every start.
		rotation = display.getRotation();
    	super.onStart();
    	// Must come before the launchingActivity test, since finishCreation needs
    	// launchingActivity cleared first and this same onStart then starts the loop thread.
    	if ( finishPending ) {
    		finishPending = false;
    		launchingActivity = false;
    		finishCreation();
    	}
    	if ( launchingActivity == false ) {
			initConnectivity();
			// A new ticker thread starts on every start; onStop cancels it through stopTicker.
			loopThread = new Thread( ticker );
			loopThread.start();
        	// With logging disabled, the native side is sent a pause straight after the ticker
        	// thread starts.
        	if ( ! DeviceSettings.isLoggingEnabled() ) {
        		nativeBridge.sendPause();
        	}
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	if ( cloudInterface != null )
        		cloudInterface.onStart(this);
        	// Runs on every full start; a null key from getAnalyticsKey turns analytics logging
        	// off.
        	Analytics.startSession( this, getAnalyticsKey() );
        	nativeBridge.Twitter( TwitterShare.isTwitterInstalled(this) );
        	if ( adsInterface != null )
        		adsInterface.onStart();
    	}
    	else {
    		log("I'm switching away");
    	}
		// Runs even while an activity launched from onCreate is pending, because it sits outside
		// the launchingActivity test.
		prepareExternalDir();
    }

    void prepareExternalDir() {
		log( "EXT: " + Environment.getDataDirectory().getAbsolutePath() );
		File e = Environment.getExternalStorageDirectory();
		log( "EXT: " + e.getAbsolutePath() );
		// Builds <external storage>/Android/data/<package>/files/ using the package name stored in
		// onCreate; mkdirs returns false when the directory already exists, which affects only the
		// log.
		e = new File(e.getAbsolutePath() + "/Android/data/" + DeviceSettings.packageName + "/files/");
		log( "EXT: " + e.getAbsolutePath() );
		log( "EXT: exists ? " + e.exists() );
		log( "EXT: create ? " + e.mkdirs() );
		log( "EXT: exists ? " + e.exists() );
    }
    
    @Override
    protected void onStop() {
        log("onStop()");
    	super.onStop();
		if (cloudInterface != null)
			cloudInterface.onStop();
		Analytics.stopSession(this);
		// Pairs with the thread started in onStart, so at most one ticker thread runs across stop
		// and start cycles.
		stopTicker();
		if (nativeBridge != null)
			nativeBridge.pauseOnFocusLoss();
		if (adsInterface != null)
			adsInterface.onStop();
   }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        log("onWindowFocusChanged( " + hasFocus + ")" );
        // When our game loses focus, the navigation and status bars will reset to visible
        // To make it truly immersive, we need to re-hide them as soon as we regain focus
        if ( hasFocus && wantImmersive) {
            goImmersive();
        }
    }

    @SuppressLint("InlinedApi")
	public void goImmersive() {
		log("goImmersive()");
    	if ( DeviceSettings.immersiveAllowed ) {
	    	setupImmersiveListener();
	    	View decorView = getWindow().getDecorView();
	    	decorView.setSystemUiVisibility(
	    			View.SYSTEM_UI_FLAG_FULLSCREEN |			// hide status bar
	    			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
	                View.SYSTEM_UI_FLAG_IMMERSIVE |
	                // Set the content to appear under the system bars so that the
	                // content doesn't resize when the system bars hide and show.
	                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
	                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
	                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	    	// wantImmersive changes only inside this test, so on devices where immersive mode is
	    	// not allowed it stays false.
	    	wantImmersive = true; 
    	}
    }

    @SuppressLint("InlinedApi")
	public void goUnImmersive() {
		log("goUnImmersive()");
    	if ( DeviceSettings.immersiveAllowed ) {
    		// Releases the hold that the visibility listener set with requestHold.
    		ticker.releaseHold();
	    	getWindow().getDecorView().setSystemUiVisibility(
	    			View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
	                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
	                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	    	wantImmersive = false; 
    	}
    }

    void terminate() {
    	log("terminate");
		stopTicker();
		nativeBridge.stopMusic();
    	// Once the bridge is nulled, the lifecycle calls that finish() triggers skip it through
    	// their null checks.
    	nativeBridge = null;
    	achievementsInterface = null;
		finish();
    }

	// SYSTEM DIALOGS
	// ==============
	
    private GamepadInput mogaController;
    /**
     * One dialog at a time: showAlert, showQuitPrompt and showQuitDialog do nothing unless this is
     * kNone, and the listeners reset it to kNone.
     */
    PendingCommand dialogState = PendingCommand.kNone;
    
    AdsInterface adsInterface;

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    	public void onCancel( DialogInterface dialog ) {
    		log( "cancelled (for " + dialogState + ")" );
    		// Cancelling the graphics test prompt counts as a decline.
    		if (dialogState==PendingCommand.kRunGfxTest) {
    			nativeBridge.sendGfxTestDeclined();
    		}
    		dialogState = PendingCommand.kNone;
    	}
    };

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    	public void onClick( DialogInterface dialog, int id ) {
    		// The state is copied and cleared before the switch, so the handlers below can open a
    		// new dialog.
    		PendingCommand task = dialogState;
    		dialogState = PendingCommand.kNone;
    		switch ( id ) {
    		case DialogInterface.BUTTON_POSITIVE:
    			log( "positive (for " + task + ")" );
    			if ( task == PendingCommand.kQuit )
    				quitApp();
    			else if ( task == PendingCommand.kRunGfxTest )
    				nativeBridge.sendGfxTestAccepted();
    			break;
    		case DialogInterface.BUTTON_NEUTRAL:
    			log( "neutral (for " + task + ")" );
    			break;
    		case DialogInterface.BUTTON_NEGATIVE:
    			log( "negative (for " + task + ")" );
    			if ( task == PendingCommand.kRunGfxTest )
    				nativeBridge.sendGfxTestDeclined();
    			break;
    		}
    	}
    };

	void log(String string) {
	}

	void showAlert(final String message, final String okLabel, final String cancelLabel, final int delay ) {
    		if ( dialogState == PendingCommand.kNone ) {
    			// No dialog currently up
    			dialogState = PendingCommand.kRunGfxTest;
    			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			// With a null cancelLabel the single button is neutral, and clicking it neither
    			// accepts nor declines the test.
    			if ( cancelLabel == null )
    				builder.setMessage(message).setNeutralButton(okLabel, clickListener);
    			else
    				builder.setMessage(message)
    					.setPositiveButton(okLabel, clickListener)
    					.setNegativeButton(cancelLabel, clickListener)
    					;
				// The delay is in milliseconds. dialogState is claimed at once, so other dialogs
				// are blocked during the wait; the dialog is then shown on the UI thread of the
				// current instance.
				if (delay > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(delay);
								getInstance().runOnUiThread( new Runnable() {
									@Override
									public void run() {
										builder.show().setOnCancelListener(cancelListener);
									}
								} );
							}
							catch ( Exception e ) {
							}
						}
					}).start();
				}
				else
					builder.show().setOnCancelListener(cancelListener);
    		}
    }

	// Briefly shows the quit dialog and dismisses it straight away
	void showQuitPrompt() {
    	if ( dialogState == PendingCommand.kNone ) {
    		dialogState = PendingCommand.kAmazonFudge;
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage( Strings.quitdialogq )
                   .setPositiveButton( Strings.quitdialogy, clickListener )
                   .setNegativeButton( Strings.quitdialogn, clickListener )
                   .setCancelable(false);
            // The dialog is cancelled after a 1 ms sleep on the calling thread.
            // setCancelable(false) does not block a cancel made in code, and no cancel listener is
            // attached, so the state is reset directly below.
            final AlertDialog alert = builder.show();
            try {
    			Thread.sleep(1);
            } catch (InterruptedException e) {
            	// nothing
            }
            alert.cancel();

            dialogState = PendingCommand.kNone;
        }
    }

	void showQuitDialog() {
		if ( dialogState == PendingCommand.kNone ) {
			// A positive click goes through clickListener to quitApp.
			dialogState = PendingCommand.kQuit;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Strings.quitdialogq)
			.setPositiveButton( Strings.quitdialogy, clickListener )
			.setNegativeButton( Strings.quitdialogn, clickListener )
			;
			builder.show().setOnCancelListener(cancelListener);
		}
	}
    
	/*
	 * OVERRIDE FUNCTIONS
	 */
	
	abstract LoopTask createCloudInterface();
	
	abstract Log2 createAchievements();
	abstract Platform createStats();
	abstract String getAppPackage();
	abstract String getWebsiteUrl();
	abstract void finishSetup();
	void onPlatformInit() {
	}
	void onPlatformStart() {
	}
	/**
	 * Subclasses override both hooks; the defaults only log. onPause and onResume call them last.
	 */
	void onPlatformPause() {
		log("shouldn't be here for pause");
	}
	void onPlatformResume() {
		log("shouldn't be here for resume");
	}
	abstract ActivityHandler createIapManager();

	abstract String getAnalyticsKey();
	String getExpansionKey() {
		// Returning null is passed to the downloader as its key.
		return null;
	}

	boolean needsAdsInterface() {return false;}
	AdsInterface createAdsInterface() {return null;}

	XapkFile[] getExpansionEntries() {
		// Returning null skips the expansion check in onCreate, so creation goes on to the sting
		// or to finishCreation.
		return null;
	}
	
	/*
	 * PUBLIC INTERFACES
	 */
	
	public static TTR getInstance() {
		// Null until the first onCreate; after that it holds the last created activity.
		return instance;
	}

	public JNI getNativeBridge() {
		// Reads through the static instance, not through this object.
		return instance.nativeBridge;
	}

	public ActivityBridge getGameHelper() {
		return gameHelper;
	}

	public Log2 getAchievementsInterface() {
		return instance.achievementsInterface;
	}
	
	public Platform getStatsInterface() {
		return instance.statsInterface;
	}

	public void submitCloudScore(int score, int tops, int chance) {
   		// Unlike refreshCloud, there is no null check here; isCloudReady reports whether
   		// cloudInterface exists.
   		cloudInterface.submitScore(score, tops, chance);
	}
	
	public void submitCloudCode( int code ) {
   		cloudInterface.submitCode(code);
	}

	public void sendCloudData( byte[] data ) {
		cloudInterface.sendData(data);
	}

	public void refreshCloud() {
		log( "1 " + ( cloudInterface == null ? "null" : "not null" ) );
		if ( cloudInterface != null )
			cloudInterface.refresh();
	}
	
	public void reconnectCloud() {
		log("2 "+ ( cloudInterface == null ? "null" : "not null" ) );
		if ( cloudInterface != null )
			cloudInterface.reconnect();
	}
	
	public void setCloudActive(boolean flag) {
		// Does nothing while no cloud interface has been created.
		if (isCloudReady() ) {
			if (flag)
				cloudInterface.activate();
			else
				cloudInterface.deactivate();
		}
	}

	public boolean isCloudReady() {
		return cloudInterface != null;
	}

	public boolean isCloudBusy() {
		return cloudInterface != null && cloudInterface.isBusy();
	}

	public void showAds() {
		if ( adsInterface != null )
			adsInterface.show();
	}
	
	public void hideAds() {
		if ( adsInterface != null )
			adsInterface.hide();
	}
	
	void createGameHelper() {
    	gameHelper = new ActivityBridge(this);
	}

	// NETWORK
	
	void initConnectivity() {
    	connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	boolean isNetworkConnected() {
		// connectivityManager is set by initConnectivity during a full onStart and is null before
		// that.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	void quitApp() {
		// terminating is set first, so the visibility listener stops sending resumes during
		// shutdown.
		terminating = true;
		terminate();
	}

	public void stopTicker() {
		ticker.cancelPrevious();
	}

	public ExpansionFiles getExpansionFiles() {
		return expansionFiles;
	}

}
