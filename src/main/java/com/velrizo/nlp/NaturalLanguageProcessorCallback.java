/*
 * Reports the outcome of a NaturalLanguageProcessor parse, and the parsed data is then read from
 * the processor.
 */
package com.velrizo.nlp;

public interface NaturalLanguageProcessorCallback {
  void onSuccess();
  void onFailure();
}
