/*
 * Shows the intro movie from a raw resource full screen, and goToGame finishes the activity with
 * RESULT_OK, which onCreate calls when the movie cannot be set up. Playback starts only after
 * surfaceCreated and surfaceChanged have both run, which startPlayback checks with two flags. A
 * wall-clock end time, pushed back by any paused span, and the playbackState field are shared with
 * a PlaybackWatcher run on its own thread from onStart. onDestroy cancels that watcher before
 * releasing the player. The mute preference written by the game's music code silences the movie.
 */
package com.belnevik.ttr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnevik.R;

import java.io.IOException;

/** Plays the intro movie, then returns to the game.
 */
public class Sting extends Activity implements SurfaceHolder.Callback
{
    /**
     * Null if creation failed or after onDestroy; onStart and surfaceChanged check for this.
     */
    MediaPlayer videoPlayer;
    
    /**
     * Moves from NotStarted to Started, between Started and Paused with the activity, and to Abort
     * on back press or on any IllegalStateException from the player.
     */
    PlaybackState playbackState;
    /**
     * Set by surfaceCreated, while startRequested is set by surfaceChanged; startPlayback needs
     * both to be true.
     */
    boolean surfaceReady;
    boolean startRequested;
    
    SurfaceView surfaceView;
    SurfaceHolder holder;
    
    /** video width, 0 if not yet set.
     */ 
    int videoWidth;
    /** video height, 0 if not yet set.
     */ 
    int videoHeight;
    /** video duration in milliseconds, 0 if not yet set.
     */
    int duration;
    
    /** time base for elapsedMillis
     */
    long startTime;
    /** elapsed time that playback should end
     */
    long endTime;
    /** elapsed time that pause was called
     */
    long pausedAt;

    /**
     * One watcher per activity; onStart runs it on a new thread each time the activity starts with
     * a player.
     */
    private PlaybackWatcher playbackTask = new PlaybackWatcher(this);
    
    final void goToGame()
    {
        log("goTTR");
        setResult(RESULT_OK);
        finish();
        
    }
    
    /** Stores the 'as' pref as true. */
    private void savePrefAs()
	{
    	try {
			DeviceSettings.savePrefBool(getSharedPreferences("Sting", MODE_PRIVATE), "as", true);
		} catch (Exception ex) {}
	}

    /** Reads the stored mute pref; false if it is missing or cannot be read.
     */
	private boolean isMutedPref()
	{
		boolean bMute = false;
		try {
        SharedPreferences prefs = getSharedPreferences("Sting", MODE_PRIVATE);
        bMute = prefs.contains("mm") && prefs.getBoolean("mm", false);
		} catch (Exception ex) {}
		return bMute;
	}
    
    /** Returns the milliseconds since the first call.
     */
    long elapsedMillis()
    {
        // A startTime of 0 means unset, so the first call records the base and returns 0.
        if (startTime == 0)
        {
            startTime = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - startTime;
    }
    
    /** debug logging, disabled
     */
    void log(String s)
    {
    }

    /**
     * Both surface flags must be set. endTime becomes now plus the movie length: started 1200 ms
     * after the base with a 9000 ms movie gives 10200.
     */
    void startPlayback()
    {
        if (surfaceReady && startRequested)
        {
            try
            {
                videoPlayer.start();
                playbackState = PlaybackState.Started;
                endTime = elapsedMillis() + duration;
                log("Start @ " + elapsedMillis() + ", end @ " + endTime);
            } catch (IllegalStateException ex)
            {
                playbackState = PlaybackState.Abort;
            }
        }
    }
    
    void createPlayer() throws IOException
    {
        // MediaPlayer.create returns null on failure, which onCreate treats as no movie.
        videoPlayer = MediaPlayer.create(this, R.raw.movie16_9);
    }
    
    @Override
    public void onBackPressed()
    {
        log("onBackPressed()");
        // super is not called, so pressing back does not finish the activity here; it only changes
        // the state.
        playbackState = PlaybackState.Abort;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log("onCreate()...");

        try {
            setContentView(R.layout.sting);
        } catch (Exception ex) { goToGame(); return; }
        
        surfaceView = findViewById(R.id.surface);
        if (surfaceView == null)
        {
            goToGame();
            return;
        }

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        
        // Prepare to play the sting
        playbackState = PlaybackState.NotStarted;

        // Records which exception occurred, 1 for IOException and 2 for any other, for the
        // disabled log only.
        int tracking = 0;
        try
        {
            createPlayer();
        } catch (IOException ex) { tracking = 1; log("'" + ex.getMessage() + "'"); }
          catch (Exception ex) { tracking = 2; log("'" + ex.getMessage() + "'"); }
        // With no player, the 'as' preference is saved and the activity returns to the game at
        // once.
        if (videoPlayer == null)
        {
            log("Failed to create media player, what is " + tracking);
            savePrefAs();
            goToGame();
            return;
        }
        
        // Size and duration are read once here; surfaceChanged uses the size and startPlayback
        // uses the duration.
        videoWidth = videoPlayer.getVideoWidth();
        videoHeight = videoPlayer.getVideoHeight();
        duration = videoPlayer.getDuration();
        
        // Timer starts here
        elapsedMillis();

        videoPlayer.setOnPreparedListener(new OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                log("onPrepared()");
            }
        });
        
        log("video size " + videoWidth + ", " + videoHeight + " duration " + duration);
        // A game that was left muted also plays the movie silently.
        if (isMutedPref())
        {
            try
            {
                videoPlayer.setVolume(0, 0);
            } catch (Exception ex) {}
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The watcher is cancelled before the player is released, and the player is nulled so
        // later callbacks see none.
        playbackTask.cancelWatch();
        if (videoPlayer != null)
        {
            videoPlayer.release();
            videoPlayer =null;
        }

        log("onDestroy()");
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        log("onPause()");
        super.onPause();

        // Only a started movie records the pause time, which onResume uses to push endTime back.
        if (playbackState == PlaybackState.Started)
        {
            pausedAt = elapsedMillis();
            playbackState = PlaybackState.Paused;

            try {
                videoPlayer.pause();
            } catch (IllegalStateException ex)
            {
                playbackState = PlaybackState.Abort;
            }
        }
    }
    
    @Override
    protected void onRestart()
    {
        log("onRestart()");
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        log("onResume()");
        super.onResume();

        if (playbackState == PlaybackState.Paused)
        {
            // For example, paused at 4000 and resumed at 6500 moves an end time of 10000 to 12500.
            endTime += (elapsedMillis() - pausedAt);
            playbackState = PlaybackState.Started;

            log("Added " + (elapsedMillis() - pausedAt) + " to end time");
            try {
                videoPlayer.start();
            } catch (IllegalStateException ex)
            {
                playbackState = PlaybackState.Abort;
            }
        }
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        
        log("onStart()");
        // Without a player, no watcher thread is started.
        if (videoPlayer != null)
        {
            // Start task to monitor playback progress until done
            new Thread(playbackTask).start();
        }
    }
    
    @Override
    protected void onStop()
    {
        log("onStop()");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            View decorView = getWindow().getDecorView(); 
            // The sticky immersive flags hide the status and navigation bars again each time focus
            // returns.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        log("surfaceChanged " +  width  + ", " + height);

        // A movie that is already playing is not restarted by later size changes.
        if (videoPlayer == null || videoPlayer.isPlaying())
        {
            log("Already playing, or null player");
        }
        else
        {
            log("Playing");

            // For a 2400 by 1080 surface the aspect is about 2.22, above the video's, so the
            // side-border branch is taken and nothing is resized.
            float surfaceAspect = (float) width/height;

            float videoAspect = 1.775f; // 16:9
            if (videoWidth != 0 && videoHeight != 0)
            {
                videoAspect = (float) videoWidth/videoHeight;
            }
            log("surfaceAspect " + surfaceAspect + ", video " + videoAspect);

            if (surfaceAspect == videoAspect)
            {
                log("no adjustment");
            }
            else if (surfaceAspect < videoAspect)
            {
                // For example, a 1600 by 1200 surface (1.33) with a 1.775 video is set to 1600 by
                // 901.
                log("letterbox");
                // full width and new height
                this.holder.setFixedSize(width, (int) (width / videoAspect));
            }
            else
            {
                // A wider surface is only logged; the holder keeps its size.
                log("side borders, new width " + (int)(videoAspect * height) + " (vs " + width + ")");
            }

            startRequested = true;
            startPlayback();
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        log("surfaceCreated");
        surfaceReady = true;

        if (videoPlayer != null)
        {
            try {
            // Attaches the player to the activity's stored holder as soon as the surface exists,
            // before surfaceChanged requests the start.
            videoPlayer.setDisplay(this.holder);
            } catch (Exception ex) {}
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        log("surfaceDestroyed");
    }

    static int watchTicket;
}
