// Stand-in for the iFlytek voice-input dialog. There is no microphone here: show() draws nothing and answers the
// listener, on the main looper, with a recording error (ErrorCode.ERROR_AUDIO_RECORD); no text is recognised.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "No recording device"));
				}
			}
		});
	}
}
