/*
 * Plays short effects through a SoundPool. Call initSounds first, then loadSfx to map caller ids
 * to loaded sounds, then play; without initSounds the pool is null.
 */
package com.gs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 按键音效
 */
public class SoundPlay {
	private SoundPool mSoundPool;
	private SparseIntArray mSounds = new SparseIntArray();

	public void initSounds(Context context) {
		// At most four streams play at the same time.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfx(Context context, int rawId, int soundId) {
		mSounds.put(soundId, mSoundPool.load(context, rawId, 1));
	}

	public void play(int soundId, int loop) {
		// A loop of 0 plays once and -1 repeats until stopped.
		mSoundPool.play(mSounds.get(soundId), 1, 1, 1, loop, 1f);
	}
}
