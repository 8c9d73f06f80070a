/*
 * Shows a dialog with a press-to-speak area that records voice while a finger is held on it.
 * Pressing checks for an SD card, stops any voice that VoicePlayClickListener is playing, and
 * takes a screen wake lock. It then starts the VoiceRecorder. Lifting inside the area stops
 * recording; a positive length stores the file path in voicePath and dismisses the dialog, so the
 * dismiss listener can read voicePath. Lifting above the area discards the take, and voicePath
 * stays empty. All state is static and rebuilt by each showDialog call; the inner
 * PressToSpeakListen repeats the touch handling but only logs a successful recording.
 */
package com.valnonor.haihai.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.haihai.R;
import com.valnonor.haihai.hx.adapter.VoicePlayClickListener;
import com.valnonor.haihai.hx.utils.CommonUtils;
import com.easemob.util.VoiceRecorder;

public class AddTrendVoiceDialog {
	/**
	 * Dialog from the latest showDialog call; dismiss() acts on it.
	 */
	public static Dialog loadingDialog;
	static LinearLayout btn;
	static VoiceRecorder voiceRecorder;
	static Context mcontext;
	/**
	 * File name handed to the recorder on each start and used when logging the saved path.
	 */
	static String toVoiceName;
	/**
	 * Result of the dialog: empty until a recording with positive length finishes, then that
	 * recording's file path.
	 */
	public static String voicePath;
	
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Needs a prior showDialog call, or loadingDialog is still null.
	 */
	public static void dismiss() {
		loadingDialog.dismiss();
	}
	
	 /**
	  * Receives the recorder's messages and only logs msg.what; nothing in the dialog reacts to
	  * them.
	  */
	 private static Handler micImageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	         
	            Log.d("tag", "micImageHandler " + msg.what);
	        }
	    };

	public static void showDialog(Context context,String mtoVoiceName,DialogInterface.OnDismissListener listener) {
		// Cleared first, so a path left from an earlier dialog is never read as this dialog's
		// result.
		voicePath = "";
		// A new recorder for each dialog, bound to the logging handler above.
		voiceRecorder = new VoiceRecorder(micImageHandler);
        toVoiceName = mtoVoiceName;
        mcontext = context;
        // Keeps the screen on while a finger is down. It is acquired on ACTION_DOWN and released
        // on ACTION_UP, on ACTION_CANCEL or when starting fails.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_voice_tag, null);

			btn = (LinearLayout) toastRoot.findViewById(R.id.btn_press_to_speak);
			btn.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled=false;
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning false on ACTION_DOWN makes Android stop sending this gesture's
						// later events to the listener, so no recording starts.
						if (!CommonUtils.isExitsSdcard()) {
							String needSdcardText = mcontext.getResources().getString(R.string.Send_voice_need_sdcard_support);
							Toast.makeText(mcontext, needSdcardText, Toast.LENGTH_SHORT).show();
							return false;
						}

						try {
							// Ordered so the catch block can undo each step: pressed state, wake
							// lock, then any partial recording.
							v.setPressed(true);
							wakeLock.acquire();
							if (VoicePlayClickListener.isPlaying)
								VoicePlayClickListener.currentPlayListener.stopPlayVoice();
							voiceRecorder.startRecording(null, toVoiceName, mcontext.getApplicationContext());
							handled=true;
						} catch (Exception e) {
							e.printStackTrace();
							v.setPressed(false);
							if (wakeLock.isHeld())
								wakeLock.release();
							if (voiceRecorder != null)
								voiceRecorder.discardRecording();
							Toast.makeText(mcontext, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
						}
						break;
					// Returning true keeps the gesture flowing to this listener until the finger
					// lifts.
					case MotionEvent.ACTION_MOVE: {
						handled=true;
						break;
					}
					case MotionEvent.ACTION_UP:
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();

						// A negative y means the finger lifted above the top edge of the button,
						// which counts as a cancel. The recording is thrown away, and voicePath
						// stays empty.
						if (event.getY() < 0) {
							voiceRecorder.discardRecording();
							
						} else {

							// These messages are looked up before stopping, so each outcome branch
							// below has its text ready.
							String noPermissionText = mcontext.getResources().getString(R.string.Recording_without_permission);

							String tooShortText = mcontext.getResources().getString(R.string.The_recording_time_is_too_short);
							String sendFailedText = mcontext.getResources().getString(R.string.send_failure_please);
							try {
								// A positive length means a usable recording. FILE_INVALID is checked
								// separately, and any other non-positive result counts as too
								// short.
								int length = voiceRecorder.stopRecoding();
								if (length > 0) {
									Log.d("tag", "voice path "+voiceRecorder.getVoiceFilePath() + " name :" + voiceRecorder.getVoiceFileName(toVoiceName));
									// The only place voicePath is set. It must come before
									// dismiss(), because dismissing runs the caller's listener
									// right away.
									voicePath = voiceRecorder.getVoiceFilePath();
									dismiss();
								} else if (length == VoiceRecorder.FILE_INVALID) {
									// recording permission missing
									Toast.makeText(mcontext.getApplicationContext(), noPermissionText, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mcontext.getApplicationContext(), tooShortText, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mcontext, sendFailedText, Toast.LENGTH_SHORT).show();
								
							}

						}
						// Returns true whether or not the recording was kept, since the whole
						// gesture was handled here.
						handled=true;
						break;
					// Other actions, such as ACTION_CANCEL, end the press as ACTION_UP does, drop the
					// recording and return false.
					default:
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();

						break;
					}
					return handled;
				}

			});

		loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The dialog cannot be closed by tapping outside it; it closes through dismiss() after a
		// kept recording.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(listener);
		loadingDialog.setContentView(toastRoot, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		loadingDialog.show();
	}
	
	/**
	 * Same touch handling as the anonymous listener in showDialog, using the same static fields. A
	 * successful stop is only logged here; voicePath is not set and the dialog is not dismissed.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled=false;
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!CommonUtils.isExitsSdcard()) {
					String needSdcardText = mcontext.getResources().getString(R.string.Send_voice_need_sdcard_support);
					Toast.makeText(mcontext, needSdcardText, Toast.LENGTH_SHORT).show();
					return false;
				}

			try {
				v.setPressed(true);
				wakeLock.acquire();
				if (VoicePlayClickListener.isPlaying)
					VoicePlayClickListener.currentPlayListener.stopPlayVoice();
				voiceRecorder.startRecording(null, toVoiceName, mcontext.getApplicationContext());
				handled=true;
			} catch (Exception e) {
				e.printStackTrace();
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				Toast.makeText(mcontext, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
				
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			handled=true;
			break;
		}
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			if (wakeLock.isHeld())
				wakeLock.release();

			if (event.getY() < 0) {
				voiceRecorder.discardRecording();
				
			} else {

				String noPermissionText = mcontext.getResources().getString(R.string.Recording_without_permission);

				String tooShortText = mcontext.getResources().getString(R.string.The_recording_time_is_too_short);
				String sendFailedText = mcontext.getResources().getString(R.string.send_failure_please);
				try {
					// Unlike showDialog's handler, a positive length only logs the path.
					int length = voiceRecorder.stopRecoding();
					if (length > 0) {
						Log.d("tag", "voice path "+voiceRecorder.getVoiceFilePath() + " name :" + voiceRecorder.getVoiceFileName(toVoiceName));
					} else if (length == VoiceRecorder.FILE_INVALID) {
						// recording permission missing
						Toast.makeText(mcontext.getApplicationContext(), noPermissionText, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mcontext.getApplicationContext(), tooShortText, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mcontext, sendFailedText, Toast.LENGTH_SHORT).show();
					
				}

			}
			handled=true;
			break;
		default:
			v.setPressed(false);
			if (wakeLock.isHeld())
				wakeLock.release();
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();

			break;
		}
		return handled;
	}

}
}
