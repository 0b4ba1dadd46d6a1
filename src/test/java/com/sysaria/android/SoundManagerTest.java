/*
 * Robolectric tests of SoundManager and its SoundChannel over a shadowed SoundPool. Setup asks to
 * play the laser sound, which loads it into the first channel, then reads the private sounds list
 * to reach that channel. The tests count shadow playbacks to see when a sound really plays. They
 * also check that pause, resume, stop and volume find the stream by the sound's name.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
	static final String URL = "sounds/laser.wav";

	Triniti2DActivity activity;
	SoundManager sounds;
	SoundChannel channel;

	@Before
	public void loadLaser()
	{
		activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		sounds = activity.soundManager;
		sounds.playSound(activity, "laser", URL);
		// sounds is a private field, so it is read by reflection; the first channel holds the
		// laser sound.
		List<SoundChannel> channels = ReflectionHelpers.getField(sounds, "sounds");
		channel = channels.get(0);
	}

	List<ShadowSoundPool.Playback> playbacks()
	{
		// Reads the shadow's private record of play calls; its size is the number of plays.
		return ReflectionHelpers.getField(shadowOf(channel.soundPool), "playedSounds");
	}

	@Test
	public void loadedSoundPlaysLoopedWhenAsked()
	{
		// The setup request loads the sample but records no playback yet.
		assertTrue(channel.isLoaded("laser"));
		assertEquals(0, playbacks().size());
		// Playing with looping on plays once with loop -1, SoundPool's value for repeating
		// forever.
		sounds.playSoundLooped(activity, "laser", URL, true);
		assertEquals(1, playbacks().size());
		assertEquals(-1, playbacks().get(0).loop);
	}

	@Test
	public void stopPauseResumeAndVolumeFindTheStreamById()
	{
		// Each call by name must find the stream started here; the direct channel calls below
		// would throw if the lookup failed, and afterwards the last stream id is still the one
		// stored for the name.
		sounds.playSoundLooped(activity, "laser", URL, false);
		sounds.setSoundVolume("laser", 0.5f, URL);
		sounds.pauseSound("laser");
		sounds.resumeSound("laser");
		sounds.stopSound("laser");
		// each of these throws where the channel finds no stream for the id
		channel.pause("laser");
		channel.resume("laser");
		channel.stop("laser");
		assertEquals(channel.lastStreamId, channel.playingStreams.get("laser"));
	}

	@Test
	public void unloadedSoundLoadsAndPlaysAgain()
	{
		// Unloading clears the loaded mark; playing again requests a fresh load and sets the mark
		// at once, before the load completes.
		sounds.unloadSound("laser");
		assertFalse(channel.isLoaded("laser"));
		sounds.playSoundLooped(activity, "laser", URL, false);
		assertTrue(channel.isLoaded("laser"));
		// The load-complete listener is taken from the shadow so the test can finish the load by
		// hand.
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(channel.soundPool), "listener");
		// another sample, such as a sound that is only preloaded later, does not play for this play
		loaded.onLoadComplete(channel.soundPool, (Integer) channel.loadedIds.get("laser") + 1, 0);
		assertEquals(0, playbacks().size());
		// Only completion of this sound's own sample id plays it, once, and records its stream
		// under the name.
		loaded.onLoadComplete(channel.soundPool, (Integer) channel.loadedIds.get("laser"), 0);
		assertEquals(1, playbacks().size());
		assertEquals(channel.lastStreamId, channel.playingStreams.get("laser"));
	}
}
