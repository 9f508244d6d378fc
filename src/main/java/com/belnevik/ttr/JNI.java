/*
 * Connects the game's native library to Android services and to one background music player. The
 * static block loads the library, and the native methods pass input, purchases, achievement state
 * and control codes into it. The other public methods turn requests into calls on TTR,
 * DeviceSettings, Analytics and the Android media, intent and audio APIs: Mux1 codes, dialogs,
 * preferences, achievements, store links and music. The music methods share the player, volume,
 * muted, paused and resumePending fields, and work that changes the activity's UI is posted to its
 * UI thread.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.belnevik.R;
import com.belnevik.achievements.AchievementTracker;
import com.belnevik.expansion.ExpansionFileType;

import java.io.UnsupportedEncodingException;

public class JNI
{
    // set while the player is paused
    boolean paused;
    /**
     * Last volume requested through SetMusicVolume or PlayMusic; muting sets the player to 0
     * without touching this field, so unmuting can restore it.
     */
    float volume;
    /**
     * Mirrors the 'mm' preference that setMuted writes; while true, PlayMusic starts only the
     * TrackType 1 track and plays it at volume 0.
     */
    boolean muted;
    /**
     * At most one MediaPlayer exists at a time. It is null when no track is loaded or after a
     * player call threw and released it, so every use checks for null first.
     */
    MediaPlayer player;
    /**
     * One fade task is reused for every focus loss; cancelFade stops it.
     */
    private VolumeFadeTask fadeTask = new VolumeFadeTask(this);
    /**
     * Set only when pauseOnFocusLoss pauses a muted track the game had not paused itself;
     * resumeOnFocusGain restarts playback only when it is set, then clears it.
     */
    boolean resumePending;
    
    public native void PadButton(int Button, boolean On);
    public native void PadStick(float Horiz, float Vert);
    public native void PadConnected(boolean bConnected);

    public native void Poll();

    public native void Purchased(int EStoreItem);

    public native void AchievementState(long State);

    public native void Twitter(boolean Success);

    public native void Online(boolean bOnline);

    // sent to native at init time
    public native void Init(String sPath, long AndroidId, int Width, int Height, int Channel, int GamepadConfig, boolean TouchScreen, int GfxSetting, int TestResult);

    public native void SetLocale(int Locale);
    
    /**
     * Native entry for the fixed control codes sent by the send methods further down.
     */
    public native void MuxJCv(int Mux);

    /**
     * Dispatches on a numeric code. Codes 2, 3, 4 and 20 act on the activity's UI, so they are
     * posted through runOnUiThread. Codes 10 to 18 drive the music player and the system music
     * volume, and an unknown code reaches only the disabled log.
     */
    public void Mux1(int Mux)
    {
        switch (Mux)
        {
            case 1:
                DeviceSettings.wasResumed = true;
                break;
            case 2:
                TTR.getInstance().runOnUiThread(new Runnable()
                    { @Override
                        public void run()
                        { 
                        TTR.getInstance().showQuitDialog();
                        }
                    });
                break;
            case 3:
                TTR.getInstance().runOnUiThread(new Runnable()
                    { @Override
                        public void run()
                        { 
                        TTR.getInstance().goImmersive();
                        }
                    });
                break;
            case 4:
                TTR.getInstance().runOnUiThread(new Runnable()
                    { @Override
                        public void run()
                        { 
                        TTR.getInstance().goUnImmersive();
                        }
                    });
                break;
            case 5:
                // With no game helper, code 5 does nothing.
                ActivityBridge bridge = TTR.getInstance().getGameHelper();
                if (bridge != null)
                {
                    bridge.onPause();
                }
                break;
            case 10:
                setMuted(true);
                break;
            case 11:
                setMuted(false);
                break;
            case 12:
                stopMusic();
                break;
            case 13:
                pausePlayer();
                break;
            case 14:
                startPlayer();
                break;
            case 15:
                restartPlayer();
                break;
            case 16:
                // The volume keys change the system music stream only while a track is loaded.
                // FLAG_SHOW_UI shows the system volume slider, and any failure from the audio
                // service is ignored.
                if (player != null)
                {
                    try {
                    AudioManager amanager=(AudioManager)TTR.getInstance().getSystemService(Context.AUDIO_SERVICE);  
                    amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } catch (Exception ex) { }
                }
                break;
            case 17:
                break;
            case 18:
                // Same as code 16, but lowers the music stream by one step.
                if (player != null)
                {
                    try {
                    AudioManager amanager=(AudioManager)TTR.getInstance().getSystemService(Context.AUDIO_SERVICE);  
                    amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    } catch (Exception ex) { }
                }
                break;
            case 19:
                break;

            case 20:
                TTR.getInstance().runOnUiThread(new Runnable()
                    { @Override
                        public void run()
                        { 
                        TTR.getInstance().showQuitPrompt();
                        }
                    });
                break;

            case 21:
                Analytics.logEvent("CorruptState");
                TTR.getInstance().quitApp();
                break;

            case 22:
                TTR.getInstance().onPlatformStart();
                break;

            default:
                log("Mux1 - unknown " + Mux);
                break;
        }
    }

    /**
     * Replaces every '%d' in the reward-coins string when Dialog2 is called with type 3, so it
     * must be set before that call.
     */
    static int rewardCoins;
    static int fadeTicket;
    
    /**
     * Delay, in milliseconds, is passed straight to showAlert. An unknown Type shows nothing.
     */
    public void Dialog2(final int Type, final int Delay)
    {
        TTR.getInstance().runOnUiThread(new Runnable()
        { 
        @Override
            public void run()
           {
            TTR ttr = TTR.getInstance();
            // Types 0 and 1 pass null as the second button, so they show only OK. Type 2 offers
            // yes and no. Type 3 builds its text from rewardCoins: with rewardCoins 50, a string
            // 'You got %d' becomes 'You got 50'.
            switch (Type)
            {
                case 0:
                    ttr.showAlert(ttr.getString(R.string.kStringGfxInfoFail), ttr.getString(R.string.kStringGfxInfoOK), null, Delay);
                    break;
                case 1:
                    ttr.showAlert(ttr.getString(R.string.kStringGfxInfoPass), ttr.getString(R.string.kStringGfxInfoOK), null, Delay);
                    break;
                case 2:
                    ttr.showAlert(ttr.getString(R.string.kStringGfxTestDialogue), ttr.getString(R.string.kStringGfxTestDlgYes), 
                    ttr.getString(R.string.kStringGfxTestDlgNo), Delay);
                    break;
                case 3:
                    ttr.showAlert(ttr.getString(R.string.kStringRewardCoins).replace("%d",Integer.toString(rewardCoins)), ttr.getString(R.string.kStringGfxInfoOK), null, Delay);
                    break;
            }
          }
        });
    }
    
    /**
     * Only type 0 is handled: it shows a long toast on the UI thread. Any other type shows
     * nothing.
     */
    public void Toast2(final int Type)
    {
        TTR.getInstance().runOnUiThread(new Runnable()
        { @Override
            public void run()
           {
            switch (Type)
            {
                case 0:
                    Toast.makeText(TTR.getAppContext(), R.string.kStringGfxInactivated, Toast.LENGTH_LONG).show();
                    break;
            }
          }
        });
    }

    /**
     * Type selects which DeviceSettings value receives Data: 0 gamepad config, 1 graphics
     * performance result, 2 graphics setting. Other types are ignored.
     */
    public void LocalPreference(int Type, int Data)
    {
        switch (Type)
        {
            case 0:
                log("Controller config " + Data);
                DeviceSettings.setGamepadConfig(Data);
                break;
            case 1:
                log("Gfx performance test result " + Data);
                DeviceSettings.setGfxPerformance(Data, false);
                break;
            case 2:
                log("Gfx setting " + Data);
                DeviceSettings.setGfxSetting(Data);
                break;
        }
    }

    public void LogEvent(String sEvent)
    {
        Analytics.logEvent(sEvent);
    }

    // arguments are an integer and a UTF-8 buffer

    public void Fragment(int Size, byte[] data)
    {
        try {
        // Decodes the bytes as UTF-8 and hands the text and Size to DeviceSettings.setPadName. The
        // checked exception comes from the charset-name constructor, and every Java platform must
        // support UTF-8.
        DeviceSettings.setPadName(Size, new String(data, "UTF-8"), true);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    // arguments are achievement index, count and total
    public void PostAchievement(int Index, int Count, int Total)
    {
        log("Achievement to post: " + Index);

        // While the cloud is not ready, the request is dropped and nothing is recorded locally.
        if (TTR.getInstance().isCloudReady())
        {
            AchievementTracker achievements = TTR.getInstance().getAchievementsInterface();
            // Count 0 marks a one-shot achievement; any other Count is progress toward Total.
            if (Count == 0)
            {
                log("regular achievement (" + Index + ")");
                if (!achievements.isAchieved(Index)) // don't submit if already done
                {
                    // The cloud submit happens only when markAchieved returns true, but native
                    // code receives the refreshed state in both cases.
                    if (achievements.markAchieved(Index))
                    {
                        TTR.getInstance().submitCloudCode(Index);
                    }
                    forwardAchievementState();
                }
            }
            else
            {
                log("achievement (" + Index + "), " + Count + " of " + Total + " (currently " 
                + achievements.getProgress(Index));
                // Only progress that raises the stored value is sent. For example, stored 3 with
                // Count 5 submits, while stored 5 with Count 5 does not.
                if (achievements.getProgress(Index) < Count)
                {
                    TTR.getInstance().submitCloudScore(Index, Count, Total);
                }
                else
                {
                    log("already at that count");
                }
            }
        }
    }

    // arguments are leaderboard id, score
    public void Ranking(int Which, long Score)
    {
        log("Ranking( " + Which + ", " + Score + ")");
        // Unlike PostAchievement, there is no cloud-readiness check before submitting.
        TTR.getInstance().getStatsInterface().submitScore(Which, Score);
    }

    // arguments are just the one item, an Integer
    public void Purchase(int Which)
    {
        // Without a game helper, the purchase notice is dropped.
        ActivityBridge bridge = TTR.getInstance().getGameHelper();
        if (bridge != null)
        {
            bridge.onPurchased(Which);
        }
    }

    public void Signin(boolean ShowUi)
    {
        TTR.getInstance().setCloudActive(ShowUi);
    }

    public void Tweet(String sText)
    {
        TwitterShare.shareText(sText);
    }

    /**
     * Index picks an external page or a cloud or ads action. Every intent launch catches its own
     * exceptions, so a device with no app able to handle it keeps the game running.
     */
    public void OnlineResource(int Index)
    {
        switch (Index)
        {
            case 6:
                try {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/ExampleStudio"));
                    TTR.getInstance().startActivity(intent1);
                } catch (Exception ex) {
                }
                break;

            case 3:
                log("Leaderboards");
                TTR.getInstance().reconnectCloud();
                break;
            case 0:
                log("Facebook");
                try {
                    // Tries the app-scheme URI first, then falls back to the web page if no
                    // activity can open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
                    TTR.getInstance().startActivity(intent);
                } catch (Exception ex) {
                    log("failed 1 - " + ex.getLocalizedMessage());
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleStudio"));
                        TTR.getInstance().startActivity(intent);
                    } catch (Exception ex2) {
                        log("failed 2 - " + ex2.getLocalizedMessage());
                    }
                }
                break;
            case 1:
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store page given by getAppPackage; on one store channel the intent
                    // is pinned to that store's own app package.
                    String url = TTR.getInstance().getAppPackage();
                    log(url);
                    intent.setData(Uri.parse(url));
                    if (StoreChannel.isCafeBazaarChannel()) {
                        intent.setPackage("com.farsitel.bazaar");
                    }
                    TTR.getInstance().startActivity(intent);
                } catch (Exception ex) {}
                break;
            }
            case 2:
                TTR.getInstance().showAds();
                break;
            case 5:
                TTR.getInstance().hideAds();
                break;
            case 4:
                log("Achievements");
                TTR.getInstance().refreshCloud();
                break;
        }
    }
    
    // uploads game state to the cloud
    public void UploadState(byte[] Data)
    {
        log("Upload state " + (TTR.getInstance().isCloudReady() ? "av" : "nav"));
        // Nothing is sent while the cloud is not ready or is busy.
        if (!TTR.getInstance().isCloudReady())
        {
            log("NO GHI");
        }
        else if (!TTR.getInstance().isCloudBusy())
        {
            log("uploading");
            TTR.getInstance().sendCloudData(Data);
        }
    }

    // arguments are the screen width and height
    public void initGraphics(int Width, int Height)
    {
        String path;
        // Google Play builds with expansion files read data from the main one; the rest pass "apk".
        if (StoreChannel.isGooglePlayChannel() && TTR.getInstance().getExpansionFiles() != null) {
            path = TTR.getInstance().getExpansionFiles().getFilePath(
                    ExpansionFileType.kMain, DeviceSettings.packageName);
        } else {
            path = "apk";
        }

        PackageManager pManager = TTR.getAppContext().getPackageManager();

        // Touch support is read from the package manager, so a device without a touchscreen
        // reports false to native code.
        boolean bTouchScreen = pManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

        log("Touchscreen ? " + bTouchScreen);
        Init(path, DeviceSettings.getAndroidIdCrc(), Width, Height, 
             StoreChannel.getChannelCode(), DeviceSettings.getGamepadConfig(), bTouchScreen,
             DeviceSettings.getGfxSetting(), DeviceSettings.getGfxPerformance());
        }
    
    
    // debug logging, disabled
    void log(String s)
    {
    }

    /**
     * Loads the native library when the class is first initialised, before any native method can
     * run. If the library is missing, initialisation fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("TTR");
    }
    
    /**
     * Each send method wraps MuxJCv with a fixed code: 0 reset, 1 pause, 2 resume, 3 save, 4
     * rotation change, 8 and 9 the two answers to the graphics test, and 12 setup done.
     */
    public void sendReset()
    {
        MuxJCv(0);
    }
    
    public void sendPause()
    {
        MuxJCv(1);
    }

    public void sendResume()
    {
        MuxJCv(2);
    }

    public void sendSave()
    {
        MuxJCv(3);
    }

    public void sendRotationChange()
    {
        MuxJCv(4);
    }

    public void sendGfxTestAccepted()
    {
        MuxJCv(8);
    }
    
    public void sendGfxTestDeclined()
    {
        MuxJCv(9);
    }

    public void sendSetupDone()
    {
        MuxJCv(12);
    }


    /**
     * Applies the mute state to the current player and leaves volume untouched, so unmuting
     * restores it. It then stores the state as 'mm' in the 'Sting' preferences, which
     * Sting.isMutedPref reads to silence the intro movie.
     */
    private void setMuted(boolean active)
    {
        muted = active;
        if (player != null)
        {
            try {
            if (muted)
            {
                player.setVolume(0.0f, 0.0f);
            }
            else
            {
                player.setVolume(volume, volume);
            }
            } catch (Exception ex) {}
        }
        try {
                DeviceSettings.savePrefBool(TTR.getInstance().getSharedPreferences("Sting", Context.MODE_PRIVATE), "mm", muted);
                log("put pref " + muted);
        } catch (Exception ex) {}
    }

    // Releases the player and clears the reference.
    final void releasePlayer()
    {
        if (player != null)
        {
            try {
            player.release();
            } catch (Exception ex) {}
        }
        // Cleared even when release threw, so later calls treat the player as gone.
        player = null;
    }
    /**
     * In pause, start and restart, any exception from the player releases it, so the next music
     * call sees a null player.
     */
    private void pausePlayer()
    {
        if (player != null)
        {
            try {
            player.pause();
            } catch (Exception ex) { releasePlayer(); }
            paused = true;
        }
    }
    private void startPlayer()
    {
        if (player != null)
        {
            try {
            player.start();
            } catch (Exception ex) { releasePlayer(); }
            paused = false;
        }
    }
    /** Sets the playback position to 0 then unpauses.
     */
    private void restartPlayer()
    {
        if (player != null)
        {
            try {
            player.seekTo(0);
            player.start();
            } catch (Exception ex) { releasePlayer(); }
            paused = false;
        }
    }

    public void SetMusicVolume(float fVolume)
    {
        // Stored even when no player exists, so a later setMuted(false) uses it.
        volume = fVolume;
        if (player != null)
        {
            try {
            player.setVolume(fVolume, fVolume);
            } catch (Exception ex) {}
        }
    }

    public void PlayMusic(String sWhich, float fVolume, boolean bLooped)
    {
        // The current track is always released first, so only one player exists. An unrecognised
        // name leaves Track 0, and no music plays.
        stopMusic();
        
        // TrackType 1 marks the 'fe' track, the only one still started while muted; every other
        // name sets type 0.
        int Track = 0;
        int TrackType = 0;
        if (sWhich.equals("champlose"))
        {
            Track = R.raw.champlose;
            TrackType = 0;
        }
        else if (sWhich.equals("champwin"))
        {
            Track = R.raw.champwin;
            TrackType = 0;
        }
        else if (sWhich.equals("credits"))
        {
            Track = R.raw.credits;
            TrackType = 0;
        }
        else if (sWhich.equals("fe"))
        {
            TrackType = 1;
            Track = R.raw.fe;
        }
        else if (sWhich.equals("pos1"))
        {
            Track = R.raw.pos1;
            TrackType = 0;
        }
        else if (sWhich.equals("pos2"))
        {
            Track = R.raw.pos2;
            TrackType = 0;
        }
        else if (sWhich.equals("pos3"))
        {
            TrackType = 0;
            Track = R.raw.pos3;
        }
        else if (sWhich.equals("unlockcar"))
        {
            Track = R.raw.unlockcar;
            TrackType = 0;
        }
        else if (sWhich.equals("01"))
        {
            Track = R.raw.x01;
            TrackType = 0;
        }
        else if (sWhich.equals("02"))
        {
            Track = R.raw.x02;
            TrackType = 0;
        }
        else if (sWhich.equals("03"))
        {
            Track = R.raw.x03;
            TrackType = 0;
        }
        else if (sWhich.equals("04"))
        {
            Track = R.raw.x04;
            TrackType = 0;
        }


        // When muted, only the front-end track is started (at zero volume)
        if (muted && TrackType == 0)
        {
            Track = 0;
        }

        // Track is 0 here either for an unknown name or for a type 0 track while muted.
        if (Track != 0) //could be muted
        {
            try {
            // MediaPlayer.create returns null when it fails, and thrown exceptions are swallowed
            // too, so player may stay null.
            player = MediaPlayer.create(TTR.getAppContext(), Track);
            } catch (Exception ex) {}
            if (player != null)
            {
                try {
                player.setLooping(bLooped);
                if (muted)
                {
                    player.setVolume(0.0f, 0.0f);
                }
                else
                {
                    player.setVolume(fVolume, fVolume);
                }
                // Recorded even while muted, so unmuting later plays at the requested level.
                volume = fVolume;
                player.start();
                } catch (Exception ex) { releasePlayer(); }
                paused = false;
            }
       }
    }
    /**
     * Releases instead of stopping, so the next PlayMusic always creates a fresh player.
     */
    public void stopMusic()
    {
        if (player != null)
        {
            releasePlayer();
        }
    }
    
    /**
     * Does nothing unless music is actually playing. If isPlaying throws, the player is released
     * and playing stays false. When muted there is nothing to fade, so the player is paused at
     * once. Otherwise the volume is faded out on a background thread.
     */
    public void pauseOnFocusLoss()
    {
        if (player != null)
        {
            boolean playing = false;
            try {
            playing = player.isPlaying();
            } catch (Exception ex) { releasePlayer(); }
            if (playing)
            {          
            if (muted)
            {
                try {
                player.pause();
                } catch (Exception ex) { releasePlayer(); }
                // Only a pause the game had not already made is remembered. If code 13 had paused
                // the track, regaining focus leaves it paused.
                if (!paused)
                {
                    resumePending = true;
                }
            }
            else
            {
                // Fade out the sound on a separate thread
                new Thread(fadeTask).start();
            }
            }
        }
    }
    
    /** 
     *  Cancels any fade, reapplies the 'muted' state and resumes playback
     *  that was paused on focus loss.
     */
    public void resumeOnFocusGain()
    {
        if (player != null)
        {
            // The fade is cancelled before setMuted sets the volume again, so the restored level
            // is applied after the fade is stopped.
            cancelFade();
            // Passing the current state reapplies either volume 0 or the stored volume, and
            // rewrites the preference.
            setMuted(muted);        
            if (resumePending)
            {
                try {
                player.start();
                } catch (Exception ex) { releasePlayer(); }
                resumePending = false;
            }
        }
    }

    void cancelFade()
    {
        fadeTask.cancelFade();
    }

    /** This method forwards the system's achievement state to native code.
     */
    public void forwardAchievementState()
    {
        // Reads the tracker's current state and passes it unchanged to the native
        // AchievementState.
        AchievementTracker achievements = TTR.getInstance().getAchievementsInterface();
        long state = achievements.getState();
        log("Forwarding state " + state);
        AchievementState(state);
    }
}
