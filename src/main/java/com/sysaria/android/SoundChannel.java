/*
 * Wraps one sound pool and keeps two maps keyed by the caller's sound id: loadedIds holds the
 * pool's sample id, and playingStreams holds the stream id of the latest play. load only loads.
 * play either starts an already loaded sample at once, or loads it and leaves PlayOnLoadListener
 * to start it on completion. loadingCount counts loads so the manager can use isFull to decide
 * when to open another channel.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class SoundChannel {
	
	/**
	 * Pool of 15 streams; isFull uses the same limit on counted loads.
	 */
	SoundPool soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
	Map loadedIds = new ConcurrentHashMap(15);
	AtomicInteger loadingCount = new AtomicInteger(0);
	Map playingStreams = new ConcurrentHashMap(15);
	Integer lastStreamId;

	public SoundChannel(){
	}
	
	public void setVolume(float gain, String id){
		Integer streamId = (Integer)playingStreams.get(id);
		if(streamId != null){
			soundPool.setVolume(streamId, gain, gain);
		}
	}
	
	public void load(Context context, String id, String url){
		try{
			// Counted before the load so the catch can undo it on failure.
			loadingCount.incrementAndGet();
			AssetFileDescriptor fd = context.getAssets().openFd(url);
			int soundId = soundPool.load(fd, 1);
			fd.close();
			loadedIds.put(id, soundId);
		} 
		catch (Exception e){	
			loadingCount.decrementAndGet();
		}
	}
	
	@SuppressLint("NewApi")
	public void play(Context context, String id, String url, boolean looped){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Integer soundID = (Integer)loadedIds.get(id);
		if(soundID == null){
			// The pool keeps a single load listener, so this replaces any earlier one; the
			// listener ignores completions for other samples.
			soundPool.setOnLoadCompleteListener(new PlayOnLoadListener(this, looped, streamVolume,id));
			try{
				loadingCount.incrementAndGet();
				AssetFileDescriptor fd = context.getAssets().openFd(url);
				soundID = soundPool.load(fd, 1);
				fd.close();
				loadedIds.put(id, soundID);
			} 
			catch (IOException e){
				loadingCount.decrementAndGet();
				//no such file in assets
			}
		}
		else {
			try{
				int loop = looped ? -1 : 0;
				// -1 loops until stopped and 0 plays once; the new stream id replaces any earlier
				// one stored for this id.
				this.lastStreamId = soundPool.play(soundID, streamVolume, streamVolume, 1, loop, 1.0f);
				playingStreams.put(id, lastStreamId);   
			} catch (Exception e){
			}
		}
	}
	
	public void unload(String id){
		try {
			loadingCount.decrementAndGet();
			Integer soundId = (Integer)loadedIds.get(id);
			if(soundId != null){
				soundPool.unload(soundId);
				loadedIds.remove(id);
			}
		}
		catch (Exception e){
			loadingCount.incrementAndGet();
		}
	}
	
	public boolean isFull(){
		// True once 15 loads are counted; SoundManager then moves on to another channel.
		return loadingCount.get() >= 15;
	}
	
	public void pause(String id){
		Integer streamId = (Integer)playingStreams.get(id);
		soundPool.pause(streamId);
	}
	
	public void resume(String id){
		Integer streamId = (Integer)playingStreams.get(id);
		soundPool.resume(streamId);
	}
	
	public void stop(String id){
		Integer streamId = (Integer)playingStreams.get(id);
		soundPool.stop(streamId);
	}

	public boolean isLoaded(String sound) {
		return loadedIds.containsKey(sound);
	}

}
