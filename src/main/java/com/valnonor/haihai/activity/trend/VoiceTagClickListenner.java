/*
 * Toggles playback of a tag's audio from its button. A first click puts an animated background on
 * the button and starts loading the clip in a MediaPlayer; a click while playing resets the
 * background and stops it. Loading is asynchronous, so onPrepared starts the sound and restarts
 * the animation. onCompletion and onError both end in stopPlayVoice, which stops the animation,
 * releases the player, clears isPlaying and clears the static currentPlayListener if it points
 * here. The callbacks draw on the button that onClick stored, so onClick must run before them.
 */
package com.valnonor.haihai.activity.trend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.TrendTag;

public class VoiceTagClickListenner implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private static final String TAG = "VoiceTagClickListenner";

	private String voicelocalurl;

	private TrendTag mtag;
	private String voiceurl;
	private AnimationDrawable loadingAnimation;
	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	private Activity activity;
	/**
	 * Chooses what the next click does. It turns true only once prepareAsync has been called
	 * without an exception, and stopPlayVoice turns it false.
	 */
	private boolean isPlaying;
	private Button voiceIconView;
	/**
	 * Set to the listener that last started playback, once its source is set; cleared when that
	 * playback stops.
	 */
	public static VoiceTagClickListenner currentPlayListener = null;

	public VoiceTagClickListenner(Activity mactivity, TrendTag tag) {
		activity = mactivity;
		this.mtag = tag;
		voiceurl = tag.getAudio();
	}

	@Override
	public void onClick(View v) {
		if (!isPlaying) {
			voiceIconView = (Button) v;
			v.setBackgroundResource(R.drawable.tag_voice);
			loadingAnimation = (AnimationDrawable) v.getBackground();
			loadingAnimation.start();
			playVoice(voiceurl);
		} else {
			voiceIconView = (Button) v;
			v.setBackgroundResource(R.drawable.bg_tag_voice_1);
			stopPlayVoice();
		}
	}

	private void showAnimation() {
		// 播放动画
		voiceIconView.setBackgroundResource(R.drawable.tag_voice);
		loadingAnimation = (AnimationDrawable) voiceIconView.getBackground();
		loadingAnimation.start();
	}

	private void stopPlayVoice() {
		// loadingAnimation is set in onClick before playVoice is called, so it is in place by the
		// time any stop path reaches here.
		loadingAnimation.stop();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		// If another listener has registered itself since this one started, it keeps its place.
		if (currentPlayListener == this)
			currentPlayListener = null;
	}

	// 播放音频
	public void playVoice(String voiceUrl) {
		// 播放语音
		Log.d(TAG, "voiceUrl:=" + voiceUrl);

		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);

		mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		// 控制声音

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voiceUrl);
			// prepareAsync() returns at once: onPrepared starts the playback when the source is
			// ready, and onError ends it when the source cannot be had.
			mediaPlayer.prepareAsync();
			// If setDataSource or prepareAsync throws, these lines are skipped and the catch
			// reports the failure through onError, so isPlaying stays false.
			isPlaying = true;
			currentPlayListener = this;
		} catch (Exception e) {
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		stopPlayVoice();
		voiceIconView.setBackgroundResource(R.drawable.bg_tag_voice_1);
		voiceIconView.setClickable(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError " + what + " " + extra);
		stopPlayVoice();
		voiceIconView.setBackgroundResource(R.drawable.bg_tag_voice_1);
		Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion as well.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("tag", percent + "% buffer");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("tag", "onPrepared");
		showAnimation();
		mp.start();
	}

}
