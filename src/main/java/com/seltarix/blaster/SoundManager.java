/*
 * Wraps an Android SoundPool so callers can register sound resources under their own integer keys
 * and play them at a volume scaled to the current music-stream level. initSounds must run before
 * any other method, since it creates the pool, the key map and the audio-service handle they all
 * use. addSound stores the pool's sample ID for each key; start looks that ID up and returns a
 * stream ID, which stop, pause and resume then take.
 */
package com.seltarix.blaster;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{

private SoundPool mSoundPool; 
private AudioManager  mAudioManager;
private Context mContext;
private HashMap mSoundPoolMap;


public void initSounds(Context theContext) { 
         mContext = theContext;
        // At most 5 sounds play at once on the music stream; the last argument is the
        // sample-rate-converter quality.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);      
}

public void addSound(int Index,int SoundID)
{
        // Loading runs in the background, so a sound started right after it is added may not be
        // ready yet.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
}

public int start(int Index, int loop)
{
        float streamVolume;
        streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Float division gives a 0 to 1 fraction, e.g. level 7 of 15 gives about 0.47 on both
        // channels.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A key never added yields null from the map, and the unboxing cast then throws; loop 0
        // plays once and -1 repeats until stopped.
        return mSoundPool.play((Integer) mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, loop, 1f);
}

//added secondary start call that will allow for a non-max volume
public int start(int Index, int loop, float volMod)
{
        float streamVolume;
        streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // volMod scales the fraction further, e.g. 0.5 at the 0.47 level gives about 0.23.
        return mSoundPool.play((Integer) mSoundPoolMap.get(Index), streamVolume*volMod, streamVolume*volMod, 1, loop, 1f);
}

public void stop(int sID)
{
        mSoundPool.stop(sID);
}

public void pause(int sID)
{
	mSoundPool.pause(sID);
}

public void resume(int sID)
{
	mSoundPool.resume(sID);
}

public void release()
{
        mSoundPool.release();
}

public void removeSounds() {
	// Only the key map is emptied; loaded samples stay in the pool until release.
	mSoundPoolMap.clear();
}
}
