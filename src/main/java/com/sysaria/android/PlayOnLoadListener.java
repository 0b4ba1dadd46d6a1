/*
 * Starts a sound once its load finishes. It ignores completions for any sample other than the one
 * the channel recorded for this name, and stores the new stream id so pause, stop and volume can
 * find it.
 */
package com.sysaria.android;

import android.media.SoundPool;

class PlayOnLoadListener implements SoundPool.OnLoadCompleteListener
{
	final SoundChannel owner;
	private final boolean loop;
	private final int volume;
	private final String name;

	PlayOnLoadListener(SoundChannel channel, boolean looped, int streamVolume, String id)
	{
		this.owner = channel;
		this.loop = looped;
		this.volume = streamVolume;
		this.name = id;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool,int sampleId,int status) 
	{
		if(!Integer.valueOf(sampleId).equals(this.owner.loadedIds.get(this.name)))
		{
			return;
		}
		 int loop = this.loop ? -1 : 0;
	     this.owner.lastStreamId = soundPool.play(sampleId, this.volume, this.volume, 1, loop, 1.0f);
	     this.owner.playingStreams.put(this.name, this.owner.lastStreamId);         
	}
}
