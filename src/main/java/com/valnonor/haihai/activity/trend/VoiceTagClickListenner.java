package com.valnonor.haihai.activity.trend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.TrendTag;

/**
 * Toggles playback of one tag's audio on the tapped button. The player callbacks then swap the
 * button's animated background.
 */
public class VoiceTagClickListenner implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "VoiceTagClickListenner";

	private String voicelocalurl;

	private TrendTag mtag;
	private String voiceurl;
	private AnimationDrawable loadingAnimation;
	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	private Activity activity;
	private boolean isPlaying;
	private Button voiceIconView;
	/**
	 * Set to the listener that last started playback, and only after prepare() returns without
	 * throwing.
	 */
	public static VoiceTagClickListenner currentPlayListener = null;

	public VoiceTagClickListenner(Activity mactivity, TrendTag tag) {
		activity = mactivity;
		this.mtag = tag;
		voiceurl = tag.getAudio();
	}

	@Override
	public void onClick(View v) {
		// isPlaying belongs to this listener, so a second tap on the same button stops playback
		// instead of starting it again.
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
		// loadingAnimation is assigned in onClick before playVoice, so this expects a play tap to
		// have come first.
		loadingAnimation.stop();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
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

		// 控制声音

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		// This second setAudioStreamType call replaces the STREAM_MUSIC choice made above, so
		// playback uses the ring stream.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voiceUrl);
			// prepare() blocks until the source is ready. Any exception is swallowed, which leaves
			// isPlaying false and currentPlayListener unchanged.
			mediaPlayer.prepare();
			isPlaying = true;
			currentPlayListener = this;
		} catch (Exception e) {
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
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("tag", percent + "% buffer");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("tag", "onPrepared");
		// Reads the background again from voiceIconView, so the animation runs on the button that
		// was last tapped.
		showAnimation();
		mp.start();
	}

}
