/*
 * Plays one audio file at a time through a single MediaPlayer, using isPlaying so that resume,
 * pause and stop act only when the player is in the matching state. getDuration loads the path
 * into a separate player and reports through an AudioPlayer.win(...) JavaScript call rather than
 * the returned result. Exceptions become an ERROR result carrying the message, and onDestroy
 * releases the shared player.
 */
package com.zendetro.mobile.media;

import android.media.MediaPlayer;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class AudioPlayer extends Plugin {
	private boolean isPlaying = false;
	public MediaPlayer mMediaPlayer = null;

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = new PluginResult(
				PluginResult.Status.NO_RESULT);
		try {
			if ("play".equals(action)) {
				// Any earlier player is stopped if playing and then released before a new one is
				// made, so at most one player is held.
				if (mMediaPlayer != null) {
					if (isPlaying) {
						mMediaPlayer.stop();
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				mMediaPlayer = new MediaPlayer();
				String path = data.getString(0);
				mMediaPlayer.setDataSource(path);
				// prepare loads the source synchronously; a bad path throws here and the outer
				// catch returns ERROR.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				isPlaying = true;
			} else if ("resume".equals(action)) {
				if (mMediaPlayer != null && !isPlaying) {
					mMediaPlayer.start();
					isPlaying = true;
				}
			} else if ("pause".equals(action)) {
				if (mMediaPlayer != null && isPlaying) {
					mMediaPlayer.pause();
					isPlaying = false;
				}
			} else if ("stop".equals(action)) {
				if (mMediaPlayer != null && isPlaying) {
					// reset leaves the player idle with no data source, so play has to be called
					// again to hear a track.
					mMediaPlayer.reset();
					isPlaying = false;
				}
			} else if ("release".equals(action)) {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
					isPlaying = false;
				}
			} else if ("getDuration".equals(action)) {
				// Uses its own player so that asking for a duration does not change the playing
				// track.
				final MediaPlayer mediaPlayer = new MediaPlayer();
				final String path = data.getString(0);
				// If loading fails the temporary player is released before the exception is
				// rethrown to the outer catch.
				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
				} catch (Exception e) {
					mediaPlayer.release();
					throw e;
				}
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								final int duration = mp.getDuration();
								sendJavascript("AudioPlayer.win(" + JSONObject.quote(path)
										+ "," + duration + ");");
								mp.release();
							}
						});
			} else if ("getCurrentPosition".equals(action) && isPlaying) {
				int currPos = mMediaPlayer.getCurrentPosition();
				result = new PluginResult(PluginResult.Status.OK,
						currPos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new PluginResult(
					PluginResult.Status.ERROR, e.getMessage());
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// Same cleanup order as play: stop only while playing, then release.
		if (mMediaPlayer != null) {
			if(isPlaying){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
