/*
 * Returns the current time as a formatted string through one shared implementation held in
 * Factory, which formats a new ZXDate on each call.
 */
package com.velrizo.nlp;

import com.velrizo.utils.ZXDate;

public interface DefaultTimeProvider {
  class Factory {
    private static DefaultTimeProvider instance = new DefaultTimeProvider() {
      @Override
      public String getCurrentTime() {
        return new ZXDate().formatDateTime();
      }
    };

    public static DefaultTimeProvider getInstance() {
      return instance;
    }
  }

  String getCurrentTime();
}
