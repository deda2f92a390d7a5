/*
 * Wraps the iFlytek speech recognizer for Mandarin dictation. The constructor starts the SDK and
 * sets the recognizer's parameters. start needs a handler, resets the text buffer and picks a new
 * audio file path for each session. The listener adds the top word of every partial result to the
 * buffer and sends the full text with the audio path when the last result arrives. Errors are
 * passed to the handler, except that error code 10118 is delivered as a null result.
 */
package com.velrizo.nlp;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.velrizo.utils.ZXDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechRecognizer {
  private static final String tag = "SpeechRecognizer";

  private static final String appId = "YOUR_IFLYTEK_APP_ID";

  private static final String maxIntString = String.valueOf(Integer.MAX_VALUE);

  private Context context;

  private SpeechRecognizerHandler handler;

  private com.iflytek.cloud.SpeechRecognizer recognizer;

  /**
   * A new buffer is made in each start, so text from one session never carries over to the next.
   */
  private StringBuffer resultBuffer;

  private String audioPath;

  /**
   * Calls the handler without a null check, which relies on start refusing to listen when no
   * handler is set.
   */
  private RecognizerListener listener = new RecognizerListener() {
    @Override
    public void onVolumeChanged(int volume) {
      handler.onVolumeChanged(volume);
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
      StringBuffer chatHistoryStringBuffer = new StringBuffer();
      try {
        // Each item of "ws" contributes the "w" of its first "cw" candidate. For example, ws
        // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab".
        JSONTokener tokener = new JSONTokener(recognizerResult.getResultString());
        JSONObject theBest = new JSONObject(tokener);
        JSONArray theBestWSArray = theBest.getJSONArray("ws");
        for (int i = 0; i < theBestWSArray.length(); i++) {
          JSONObject wsItem = theBestWSArray.getJSONObject(i);
          JSONArray cwArray = wsItem.getJSONArray("cw");
          JSONObject wordItem = cwArray.getJSONObject(0);
          String wString = wordItem.getString("w");
          chatHistoryStringBuffer.append(wString);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // If the JSON throws partway through, the words gathered before the failure are still
      // appended.
      resultBuffer.append(chatHistoryStringBuffer.toString());
      // Partial results only build up the buffer. The handler is called once, when the last one
      // arrives.
      if (isLast) {
        handler.onResult(audioPath, resultBuffer.toString());
      }
    }

    @Override
    public void onError(SpeechError speechError) {
      // Code 0 is ignored, and 10118 is reported as a null result instead of an error.
      if (speechError.getErrorCode() == 0) return;
      switch (speechError.getErrorCode()) {
        case 10118:
          handler.onResult(audioPath, null);
          break;
        default:
          handler.onError(speechError.getErrorDescription());
          break;
      }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }
  };

  public void setHandler(SpeechRecognizerHandler handler) {
    this.handler = handler;
  }

  public SpeechRecognizer(Context context) {
    this.context = context;

    // Sets up the SDK with the app id on every construction.
    SpeechUtility.createUtility(context, "appid=" + appId);

    // Passes a null init listener, then sets dictation parameters on the created instance.
    recognizer = com.iflytek.cloud.SpeechRecognizer.createRecognizer(context, null);
    // 设置听写引擎
    recognizer.setParameter("domain", "iat");
    recognizer.setParameter("language", "zh_cn");
    recognizer.setParameter("accent", "mandarin");
    // 语音输入超时时间(前端超时)  单位：毫秒
    recognizer.setParameter("vad_bos", "10000");
    //设置语音后端点检测   指静音超过多长时间认为语音输入结束  后端超时
    recognizer.setParameter("vad_eos", "10000");
    // 设置听写结果是否需要标点
    recognizer.setParameter("asr_ptt", "0");
    // 设置音频采样率
    recognizer.setParameter("sample_rate", "8000");
  }

  /**
   * Returns false when no handler is set or when startListening returns a code other than 0.
   */
  public boolean start() {
    if (handler == null) return false;

    resultBuffer = new StringBuffer();
    // The file name is the start time in seconds, so two sessions started in the same second share
    // one path.
    audioPath = context.getFilesDir().getAbsolutePath() + "/audios/" + new ZXDate().getTimeInSeconds() + ".pcm";
    recognizer.setParameter("asr_audio_path", audioPath);
    int result = recognizer.startListening(listener);
    return result == 0;
  }

  public void stop() {
    // Stops only an active session, which lets the recognizer finish and send its last result.
    if (recognizer.isListening()) {
      recognizer.stopListening();
    }
  }

  public void cancel() {
    // Cancels the session.
    recognizer.cancel();
  }
}
