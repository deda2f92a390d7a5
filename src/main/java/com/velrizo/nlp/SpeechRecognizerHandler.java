/*
 * Receives recognizer output: the final text with its audio path (the text is null for error
 * 10118), volume changes and error messages.
 */
package com.velrizo.nlp;

public interface SpeechRecognizerHandler {
  void onResult(String audioPath, String rst);

  void onVolumeChanged(int volume);

  void onError(String msg);
}
