/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a State field, updated after each call
 * made through the wrapper and by the player's prepared, completion and error callbacks, which
 * then forward to listeners the caller registered. Volume and audio stream type set while IDLE,
 * and seek positions requested outside a seekable state, are queued and applied inside changeState
 * once the state allows it. Failures while applying queued settings go to the
 * MediaPlayerWithStateListener, and debug messages to an optional DebugLogger.
 */
package de.renlezo.generalclasses.android.bl;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * MediaPlayer that keeps track of its state.
 *
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class MediaPlayerWithState {

    /*
     * 
     * Constructed            Idle(idle)
     * Constructed            Uninitialized(idle)
     * 
     * setDataSource()        Initialized(initialized)
     * 
     * prepareAsync()         Preparing(preparing)
     * prepare()              Prepared(prepared)
     * 
     * (onError())            Error(error)
     * 
     * start()            	  Started(started)
     * stop()             	  Stopped(stopped)
     * pause()            	  Paused(paused)
     * (end of audio data)	  PlaybackCompleted(playbackCompleted)
     * 
     * release()              End(end)
     * 
     * reset()				  idle
     * 
     */
    
    public enum State {
        IDLE, END, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED
    }
    
    /**
     * Tracked only through this class's methods and the callbacks set in the constructor, so calls
     * made directly on getMediaPlayer() are not reflected here.
     */
    private State state = State.IDLE;
    
    /**
     * May be null, in which case logging is skipped.
     */
    private DebugLogger debugLogger;
    private MediaPlayerWithStateListener mediaPlayerWithStateListener;

    private MediaPlayer mediaPlayer;

    private MediaPlayer.OnPreparedListener onPreparedListener = null;
    private MediaPlayer.OnCompletionListener onCompletionListener = null;
    private MediaPlayer.OnErrorListener onErrorListener = null;
    
    /**
     * Queued settings; each is cleared once applied.
     */
    private Pair<Float, Float> nextVolume = null;
    private Integer nextAudioStreamType = null;
    private Integer nextSeekPosInMillis = null;
    
    public MediaPlayerWithState(DebugLogger debugLogger, MediaPlayerWithStateListener mediaPlayerWithStateListener) {
        this.debugLogger = debugLogger;
        this.mediaPlayerWithStateListener = mediaPlayerWithStateListener;
        this.mediaPlayer = new MediaPlayer();

        // The wrapper owns the player's listeners, so replacing them on the raw player would stop
        // state tracking.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handleOnCompletion();
            }
        });
        
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handleOnPrepared();
            }
        });
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return handleOnError(what, extra);
            }
        });
        
        logPlayerDebug("mediaPlayer created.");
        
    }
    
    private void handleOnCompletion() {
        changeState(State.PLAYBACK_COMPLETED);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
        logPlayerDebug("handleOnCompletion");
    }
    
    private void handleOnPrepared() {
        changeState(State.PREPARED);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
        logPlayerDebug("handleOnPrepared");
    }
    
    /**
     * Returning false when no listener is set lets MediaPlayer go on to call its completion
     * listener, which moves the state from ERROR to PLAYBACK_COMPLETED.
     */
    private boolean handleOnError(int what, int extra) {
        changeState(State.ERROR);
        logPlayerDebug("handleOnError. what: " + what + ", extra: " + extra);
        return (onErrorListener == null) ? false : onErrorListener.onError(mediaPlayer, what, extra);
    }
    
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        logPlayerDebug("setDataSource. uri: '" + uri + "'");
        // Runs only after setDataSource returns, so a thrown IOException leaves the state
        // unchanged.
        changeState(State.INITIALIZED);
    }
    
    public void prepareAsync() throws Exception {
        logPlayerDebug("prepareAsync. state = " + state);
        if ((state != State.INITIALIZED) && (state != State.STOPPED)) {
            throw new Exception("May only execute prepareAsync() if state is INITIALIZED or STOPPED, but current state is " + state);
        }
        // Set before the call because preparation finishes later in handleOnPrepared, whose
        // PREPARED must be the final state.
        changeState(State.PREPARING);
        mediaPlayer.prepareAsync();
    }
    
    /**
     * Synchronous, with no state check of its own; the player itself throws IllegalStateException
     * in a wrong state.
     */
    public void prepare() throws IllegalStateException, IOException {
        logPlayerDebug("prepare");
        mediaPlayer.prepare();
        changeState(State.PREPARED);
    }

    public void release() {
        logPlayerDebug("release");
        mediaPlayer.release();
        changeState(State.END);
    }

    public void start() {
        logPlayerDebug("start");
        // Applies a queued volume before playback begins.
        if (this.nextVolume != null) {
            mediaPlayer.setVolume(nextVolume.first, nextVolume.second);
            nextVolume = null;
        }
        mediaPlayer.start();
        changeState(State.STARTED);
    }

    public void stop() {
        logPlayerDebug("stop");
        mediaPlayer.stop();
        changeState(State.STOPPED);
    }

    public void pause() {
        logPlayerDebug("pause");
        mediaPlayer.pause();
        changeState(State.PAUSED);
    }

    public State getState() {
        return this.state;
    }
    
    public void setWakeMode(Context context, int mode) {
        logPlayerDebug("setWakeMode: " + mode);
        mediaPlayer.setWakeMode(context, mode);
    }
    
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        logPlayerDebug("setOnPreparedListener");
        this.onPreparedListener = listener;
    }
    
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        logPlayerDebug("setOnCompletionListener");
        this.onCompletionListener = listener;
    }
    
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        logPlayerDebug("setOnErrorListener");
        this.onErrorListener = listener;
    }
    
    public void reset() {
        logPlayerDebug("reset");
        mediaPlayer.reset();
        // Assigned directly instead of through changeState, so queued volume, stream type and seek
        // stay pending for the next non-IDLE state.
        this.state = State.IDLE;
    }

    public Integer getDurationIfAvailable() {
        // Returns null in IDLE, INITIALIZED, ERROR and END; other states ask the player.
        if ((state == State.IDLE) || (state == State.INITIALIZED) || (state == State.ERROR) || (state == State.END)) {
            return null;
        }
        //throws exception if state is not STARTED, STOPPED, PAUSED, PREPARED, or PLAYBACK_COMPLETED.
        return mediaPlayer.getDuration();
    }
    
    /**
     * Returns null only in ERROR and END; other states ask the player.
     */
    public Integer getCurrentPositionIfAvailable() {
        if ((state == State.ERROR) || (state == State.END)) {
            return null;
        }
        return mediaPlayer.getCurrentPosition();
    }
    

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setVolume(Pair<Float, Float> leftAndRightVolume) {
        logPlayerDebug("setting volume. left = " + leftAndRightVolume.first + ", right = " + leftAndRightVolume.second);
        // Queued or applied depending on state, as below.
        setVolume(leftAndRightVolume.first, leftAndRightVolume.second);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (state == State.IDLE) {
            //remembered and applied as soon as the player leaves the IDLE state
            this.nextVolume = new Pair<Float, Float>(leftVolume, rightVolume);
        } else {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setAudioStreamType(int type) {
        logPlayerDebug("setAudioStreamType: "+type);
        if (state == State.IDLE) {
            //remembered and applied as soon as the player leaves the IDLE state
            this.nextAudioStreamType = type;
        } else {
            mediaPlayer.setAudioStreamType(type);
        }
    }

    /**
     * Any non-IDLE state applies queued volume and stream type; only PREPARED, STARTED, PAUSED and
     * PLAYBACK_COMPLETED apply a queued seek, done before the new state is stored.
     */
    private void changeState(State newState) {
        try{
            //apply the volume and audio stream type that were set while the player was idle
            if (newState != State.IDLE) {
                if (this.nextVolume != null) {
                    mediaPlayer.setVolume(nextVolume.first, nextVolume.second);
                    nextVolume = null;
                }
                if (this.nextAudioStreamType != null) {
                    mediaPlayer.setAudioStreamType(nextAudioStreamType);
                    nextAudioStreamType = null;
                }
            }
            
        }catch(Exception e){
            if (mediaPlayerWithStateListener != null) {
                mediaPlayerWithStateListener.mediaPlayerErrorOccured(e);
            }
        }
        
        //seekTo only works is state is PREPARED, STARTED, PAUSED or PLAYBACK COMPLETED 
        if ((newState == State.PREPARED)||(newState == State.STARTED)||(newState == State.PAUSED) || (newState == State.PLAYBACK_COMPLETED)) {
            if (nextSeekPosInMillis != null) {
                mediaPlayer.seekTo(nextSeekPosInMillis);
                nextSeekPosInMillis = null;
            }
        }

        this.state = newState;
    }

    /**
     * Outside the four seekable states the position is queued, and a later request replaces an
     * earlier queued one.
     */
    public void seekTo(int posInMillis) {
        logPlayerDebug("seekTo: "+ posInMillis+", state: "+ state);
        if((state == State.PREPARED) || (state == State.STARTED)||(state == State.PAUSED) || (state == State.PLAYBACK_COMPLETED)) {
            mediaPlayer.seekTo(posInMillis);
        } else {
            nextSeekPosInMillis = posInMillis;
        }
    }
    
    public void setLooping(boolean looping) {
        logPlayerDebug("setLooping: "+ looping);
        // Calls in ERROR are skipped.
        if (state != State.ERROR) {
            mediaPlayer.setLooping(looping);
        }
    }
    
    /**
     * Looked up by name at runtime, so this compiles without the method; getMethod throws
     * NoSuchMethodException where the player lacks it.
     */
    public int getAudioSessionId() throws Exception {
        Method method = mediaPlayer.getClass().getMethod("getAudioSessionId");
        return (Integer) method.invoke(mediaPlayer);
    }
    
    private void logPlayerDebug(String message) {
        if (this.debugLogger != null) {
            debugLogger.logPlayerDebug(message);
        }
    }

    public interface DebugLogger {
        void logPlayerDebug(String text);
    }
    
    
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

}
