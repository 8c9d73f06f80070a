/*
 * Declares a class whose only member is a VoiceRecorder field that nothing here assigns.
 */
package com.valnonor.haihai.util;

import com.easemob.util.VoiceRecorder;

public class AddVoiceTrendDialogUtil {
	
	 VoiceRecorder voiceRecorder;
}
