/*
 * Checks LoongActivity's start-up and the MediaManager it drives: that the Baina agent is the one
 * loaded, that background music follows pause and resume, how single tracks play, loop, pause and
 * stop, and that sound effects obey the switches and the music stream volume. Every test starts
 * the activity through LoongTestRunner.startLoong, which first clears the MediaManager singleton
 * field, so media state is not carried from an earlier test.
 */
package com.sumsharp.loong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import com.elberel.game.agent.GameAgent;
import com.elberel.game.agent.impl.BainaGameAgentImpl;
import com.joygame.loong.baina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.MediaManager;

@RunWith(LoongTestRunner.class)
public class LoongActivityTest {

    @Test
    public void startLoadsAgentAndPlaysMusicThatFollowsPauseAndResume() throws Exception {
        ActivityController<LoongActivity> controller = LoongTestRunner.startLoong();
        BainaGameAgentImpl agent = (BainaGameAgentImpl) GameAgent.getGameAgent();
        // Expects the channel id baina, read when GameAgent.init ran during onCreate.
        assertEquals("baina", agent.getChannelId());
        assertTrue(agent.is3rdLoginSupported());

        MediaManager media = MediaManager.getInstance();
        assertTrue(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BG1));
        // The controller runs onPause and onResume, which pause all media and resume it.
        controller.pause();
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BG1));
        controller.resume();
        assertTrue(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BG1));

        // A track paused directly before a lifecycle pause must stay paused afterwards, so
        // resumeMedia is expected to restart only what pauseAllMedia stopped.
        media.pauseMedia(MediaManager.STATIC_MEDIA_TYPE_BG1);
        controller.pause().resume();
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BG1));
    }

    @Test
    public void musicPlaysPausesAndStops() throws Exception {
        LoongTestRunner.startLoong();
        MediaManager media = MediaManager.getInstance();

        // The false argument is expected to turn looping off; the one-argument form is expected to
        // loop, as the isLooping checks below show.
        media.playMedia(MediaManager.STATIC_MEDIA_TYPE_BGHOME, false);
        media.playMedia(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE);
        // Starting BGBATTLE is expected to leave BGHOME playing, so several tracks can sound at
        // once.
        assertTrue(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BGHOME));
        // mediaMap maps a track type to its MediaPlayer and is read directly here.
        assertFalse(media.mediaMap.get(MediaManager.STATIC_MEDIA_TYPE_BGHOME).isLooping());
        assertTrue(media.mediaMap.get(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE).isLooping());

        media.pauseMedia(MediaManager.STATIC_MEDIA_TYPE_BGHOME);
        // EMULATE makes the shadow player treat calls in a wrong state as a real player would,
        // rather than ignoring them, so the stop and the replay below are checked under device
        // rules.
        shadowOf(media.mediaMap.get(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE)).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        media.StopMedia(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE);
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BGHOME));
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE));
        media.playMedia(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE);
        assertTrue(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BGBATTLE));

        // Expected to pause BG1 as well, which startLoong left playing.
        media.pauseAllMediaNoResume();
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BG1));

        // With the background switch off, a play request is expected to leave the track silent.
        media.setOpenBgState(false);
        media.playMedia(MediaManager.STATIC_MEDIA_TYPE_BGELITE);
        assertFalse(media.isPlaying(MediaManager.STATIC_MEDIA_TYPE_BGELITE));
    }

    @Test
    public void soundEffectsPlayAtStreamVolumeOnlyWhenSwitchedOn() throws Exception {
        LoongActivity activity = LoongTestRunner.startLoong().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Stream volume 5 sets the expected left volume to the ratio of 5 to the stream maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MediaManager media = MediaManager.getInstance();
        // soundPool is private, so reflection reaches it to read its playbacks through the shadow.
        Field pool = MediaManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(media));

        media.playSound(MediaManager.STATIC_SOUND_PAY, 0);
        List<ShadowSoundPool.Playback> played = sounds.getResourcePlaybacks(R.raw.sound_pay);
        assertEquals(1, played.size());
        // Example: with a maximum of 15 the expected volume would be 5/15, about 0.333, within
        // 1e-6.
        assertEquals(5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), played.get(0).leftVolume, 1e-6);

        // Neither play below should count: the first has effects off, the second has background
        // off, so a sound is expected to need both switches on.
        media.setOpenEffectState(false);
        media.playSound(MediaManager.STATIC_SOUND_PAY, 0);
        media.setOpenEffectState(true);
        media.setOpenBgState(false);
        media.playSound(MediaManager.STATIC_SOUND_PAY, 0);
        // Still one playback means both switched-off calls were dropped.
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.sound_pay).size());
    }
}
