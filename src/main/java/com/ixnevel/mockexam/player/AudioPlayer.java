/*
 * Plays one audio URL at a time through a single shared IjkMediaPlayer and reports its state to
 * one AudioStateCallback. setPlaying either starts an asynchronous prepare or stops the player.
 * The prepared listener then reports the duration and starts playback unless a stop came first,
 * and the completion listener steps through playlist entries before reporting completion.
 */
package com.ixnevel.mockexam.player;

import android.media.AudioManager;
import android.util.Log;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.utils.LogUtils;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer {

  IjkMediaPlayer player = null;
  private String currentUrl = "";
  AudioStateCallback callback;

  ArrayList<String> playlist;
  int playlistIndex = 0;
  /**
   * Set by a stop request so that a prepare still in progress ends in stop instead of start;
   * cleared on the next start or once that late prepare has been stopped.
   */
  boolean stopRequested = false;
  private static AudioPlayer instance;

  /**
   * Creates the player on the first call and returns the same instance afterwards.
   */
  public static AudioPlayer getInstance() {
    if (instance == null)
      instance = new AudioPlayer();
    return instance;
  }

  private AudioPlayer() {
    player = new IjkMediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    attachListeners();
  }

  private void prepareAndPlay(String url) {
    // Null or empty URLs are ignored: the player keeps its current state and no callback is made.
    if (url == null || url.equals("")) {
      return;
    }
    try {
      this.currentUrl = url;
      // reset puts the player back into the idle state that setDataSource needs, even while an
      // earlier URL is still playing.
      player.reset();
      player.setDataSource(currentUrl);
      player._prepareAsync();
    } catch (Exception e) {
      LogUtils.error("AudioRecord", "startPlaying() failed");
      // The caller is told, as for a player error, instead of waiting for playback.
      if (callback != null)
        callback.audioPlayError();
    }
  }

  private void attachListeners() {
    if (player != null) {
      player.setOnCompletionListener(mp -> {
        // With a playlist of three URLs, the completions at index 0 and 1 play the next entry and
        // the completion at index 2 reaches the callback.
        if (playlist != null && playlistIndex < playlist.size() - 1) {
          playlistIndex++;
          prepareAndPlay(playlist.get(playlistIndex));
        } else if (callback != null)
          callback.audioPlayCompelete();
      });

      player.setOnPreparedListener(mp -> {
        try {
          // Duration is reported only when there is no playlist of several entries, not for each
          // entry.
          if (playlist == null || playlist.size() <= 1) {
            long duration = mp.getDuration();
            if (callback != null)
              callback.audioUrlDuration(duration);
          }
          if (!stopRequested) {
            player.start();
          } else {
            player.stop();
            stopRequested = false;
          }
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      });

      player.setOnErrorListener((mp, what, extra) -> {
        if (callback != null)
          callback.audioPlayError();
        // Returning true marks the error as handled by this listener.
        return true;
      });
    }
  }

  private void stopPlaying() {
    try {
      if (player != null)
        player.stop();
    } catch (Exception e) {
      LogUtils.error("AudioRecord", "stopPlaying() failed");
    }
  }

  public void setCallback(AudioStateCallback callback) {
    this.callback = callback;
  }

  public void setPlaying(boolean start, String url) {
    Log.w("mock-player", "onPlay start: " + start + "  url: " + url);
    // Any playlist is dropped, so the next completion goes straight to the callback.
    playlist = null;
    if (start) {
      stopRequested = false;
      prepareAndPlay(url);
    } else {
      stopRequested = true;
      stopPlaying();
    }
  }

  public void pausePlaying() {
    try {
      if (player != null)
        player.pause();
    } catch (Exception e) {
      LogUtils.error("AudioRecord", "pausePlaying() failed");
    }
  }
}
