package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the EaseMob SDK's voice recorder, which no registry serves: records the microphone
 * with MediaRecorder into an AMR file in the app's files folder, and tells the handler the
 * microphone's level (0 to 13) every 100 ms while it records.
 */
public class VoiceRecorder {

	/**
	 * What stopRecoding answers when the file holds nothing, as when the app may not use the
	 * microphone.
	 */
	public static final int FILE_INVALID = -1011;

	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	private final Runnable level = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 0x7fff);
				handler.postDelayed(this, 100);
			}
		}
	};

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Starts recording into a new file named after name; returns the file's path.
	 */
	public String startRecording(String appKey, String name, Context context) throws IOException {
		if (recorder != null) {
			recorder.release();
		}
		File folder = new File(context.getFilesDir(), "voice");
		folder.mkdirs();
		file = new File(folder, getVoiceFileName(name));
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getPath());
		recorder.prepare();
		recorder.start();
		startTime = SystemClock.elapsedRealtime();
		handler.post(level);
		return file.getPath();
	}

	/**
	 * Stops recording; returns its length in whole seconds, or FILE_INVALID when nothing was
	 * written.
	 */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		recorder.stop();
		recorder.release();
		recorder = null;
		if (!file.isFile() || file.length() == 0) {
			file.delete();
			return FILE_INVALID;
		}
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	/**
	 * Stops a recording under way and deletes its file.
	 */
	public void discardRecording() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			file.delete();
		}
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getPath();
	}

	public String getVoiceFileName(String name) {
		return name + System.currentTimeMillis() + ".amr";
	}
}
