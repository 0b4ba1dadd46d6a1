/*
 * Spreads sounds over as many sound channels as needed, since each channel is treated as full
 * after 15 loads. Every operation first looks for the channel already holding the sound id and
 * acts on that one. Loading and playing fall back to the first channel that is not full, then to a
 * new channel. All exceptions are swallowed, so a failed call does nothing.
 */
package com.sysaria.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SoundManager {

	/**
	 * Channels in creation order; earlier channels are filled before later ones are tried.
	 */
	private List sounds = Collections.synchronizedList( new ArrayList());
	
	/**
	 * Only loads the sound and never starts it; returns early when any channel already has the id,
	 * so repeated calls do not load duplicates.
	 */
	public void playSound(Context context, String id, String url){
        try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			return;
        		}
        	}
        	
        	Iterator i2 = sounds.iterator();
        	while(i2.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i2.next();
        		if(!soundChannel.isFull()){
        			soundChannel.load(context, id, url);
        			return;
        		}
        	}
        	
        	SoundChannel soundChannel = new SoundChannel();
        	sounds.add(soundChannel);
        	soundChannel.load(context, id, url);
        	
        }
    	catch(Exception e){

    	}
	}
	
	/**
	 * When the id is already loaded, it plays immediately in that channel; otherwise the chosen
	 * channel loads it and plays it once loading completes. The looped flag is passed through
	 * unchanged.
	 */
	public void playSoundLooped(Context context, String id, String url, boolean looped){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.play(context, id, url, looped);
        			return;
        		}
        	}
        	
        	Iterator i2 = sounds.iterator();
        	while(i2.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i2.next();
        		if(!soundChannel.isFull()){
        			soundChannel.play(context, id, url, looped);
        			return;
        		}
        	}
        	
        	// Reached only when every channel is full or none exist yet.
        	SoundChannel soundChannel = new SoundChannel();
        	sounds.add(soundChannel);
        	soundChannel.play(context, id, url, looped);
			
		}
		catch (Exception e){
			
		}
		
	}
	
	/**
	 * Per-id operations act on the first channel that reports the id loaded and do nothing if none
	 * does.
	 */
	public void unloadSound(String id){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.unload(id);
        			return;
        		}
        	}
		}
        catch(Exception e){
        	
        }

	}
	
	public void setSoundVolume(String id, float volume, String url){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.setVolume(volume, id);
        			return;
        		}
        	}
		}
        catch(Exception e){
        	
        }
	}
	
	public void stopSound(String id){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.stop(id);
        			return;
        		}
        	}
		}
        catch(Exception e){
        	
        }

	}
	
	public void pauseSound(String id){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.pause(id);
        			return;
        		}
        	}
		}
        catch(Exception e){
        	
        }
	}
	
	public void resumeSound(String id){
		try{
        	Iterator i = sounds.iterator();
        	while(i.hasNext()){
        		SoundChannel soundChannel = (SoundChannel)i.next();
        		if(soundChannel.isLoaded(id)){
        			soundChannel.resume(id);
        			return;
        		}
        	}
		}
        catch(Exception e){
        	
        }

	}
}
