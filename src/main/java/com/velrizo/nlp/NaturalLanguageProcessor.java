/*
 * Turns free text into an NlpResult that is stored on the instance, either offline through
 * OfflineParser or online through an API call run on a DBAsyncTask. parseOnline starts the task
 * and posts a five-second timer on the main thread. If the timer fires first, it marks the task
 * timed out and parses offline. If the response arrives first, the timer is cancelled. Both paths
 * report only through the callback, and the parsed value is then read back with getResult. Contact
 * names given to setContacts go to both parsers.
 */
package com.velrizo.nlp;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.http.ApiClient;
import com.velrizo.models.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class NaturalLanguageProcessor {
  private NlpResult result;
  private final List<String> contactNames = new ArrayList<>();

  public Runnable timeoutTask;

  /**
   * Synchronous parse. Empty input text or empty parser output clears the result and reports
   * failure. The timeout runnable in parseOnline also uses this method.
   */
  @MainThread
  public void parseOffline(String text, String time, NaturalLanguageProcessorCallback callback) {
    if (TextUtils.isEmpty(text)) {
      clearResult();
      if (callback != null) callback.onFailure();
      return;
    }

    // Passes a snapshot of the names from setContacts. The parser returns NlpResult JSON, and
    // empty output counts as failure.
    String jsonResult = nativeParseOffline(text, time, contactNames.toArray(new String[contactNames.size()]));
    if (TextUtils.isEmpty(jsonResult)) {
      clearResult();
      if (callback != null) callback.onFailure();
      return;
    }

    // The result is cleared before parsing, so a JsonSyntaxException leaves it null. The check
    // below then skips onSuccess, and the caller gets only onFailure.
    clearResult();
    try {
      result = NlpResult.parse(jsonResult);
    } catch (JsonSyntaxException e) {
      if (callback != null) callback.onFailure();
    }

    // If parsing returns null without throwing, neither callback is called.
    if (result != null && callback != null) {
      callback.onSuccess();
    }
  }

  @MainThread
  public void parseOnline(final String text, final String time, String city, final NaturalLanguageProcessorCallback callback) {
    if (TextUtils.isEmpty(text)) {
      if (callback != null) callback.onFailure();
      return;
    }

    // The task copies the contact list now, so a later setContacts call does not change this
    // request.
    final ParseOnlineTask task = new ParseOnlineTask(callback, contactNames);
    // The order text, time, city matches params[0], params[1] and params[2] in requestParse.
    task.execute(new String[]{text, time, city});
    // Falls back to offline parsing when the online request has not answered in time
    timeoutTask = new Runnable() {
      @Override
      public void run() {
        // The flag is set before parsing offline, so a late online response returns early in
        // handleResult and cannot overwrite the offline result or call the callback a second time.
        task.timedOut = true;
        parseOffline(text, time, callback);
      }
    };
    // The task keeps the runnable so that handleResult can cancel it when the response arrives
    // within the 5000 ms window.
    task.timeout = timeoutTask;
    ThreadUtils.postToMainThreadDelayed(timeoutTask, 5000L);
  }

  /**
   * The request runs in doInBackground, and the answer is handled in onPostExecute.
   */
  private class ParseOnlineTask extends DBAsyncTask {

    private NaturalLanguageProcessorCallback callback;
    private final List<String> contactNames = new ArrayList<>();
    private String response;
    private boolean timedOut;
    private Runnable timeout;

    public ParseOnlineTask(NaturalLanguageProcessorCallback callback, @NonNull List<String> contactNames) {
      this.contactNames.addAll(contactNames);
      this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return requestParse((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
      handleResult((String) o);
    }

    protected String requestParse(String... params) {
      response = nativeParseOnline(params[0], params[1], contactNames.toArray(new String[contactNames.size()]), params[2]);
      return response;
    }

    protected void handleResult(String jsonResult) {
      // A response that arrives after the timeout is dropped, because the offline path has already
      // reported.
      if (timedOut) return;
      // Cancelling the timer stops parseOffline from running after a successful or failed online
      // answer.
      if (timeout != null) ThreadUtils.cancelOnMainThread(timeout);
      if (TextUtils.isEmpty(jsonResult)) {
        clearResult();
        if (callback != null) callback.onFailure();
      } else {
        try {
          result = NlpResult.parse(jsonResult);
          if (callback != null) callback.onSuccess();
        } catch (JsonSyntaxException e) {
          clearResult();
          if (callback != null) callback.onFailure();
        }
      }
    }
  }

  /**
   * Replaces the stored names. Null or empty input leaves the list empty, and each contact adds
   * its getName value in order.
   */
  public void setContacts(List<ContactEntity> contacts) {
    contactNames.clear();
    if (contacts == null || contacts.isEmpty()) return;
    for (ContactEntity contact : contacts) {
      contactNames.add(contact.getName());
    }
  }

  public boolean isSchedule(String text) {
    return nativeIsSchedule(text);
  }

  private static boolean nativeIsSchedule(String text) {
    return OfflineParser.isSchedule(text);
  }

  private static String nativeParseOnline(String text, String time, String[] contactNames, String city) {
    // Blocking (called off the main thread): the server's parse as NlpResult JSON, "" when it fails.
    try {
      // Any ApiException becomes "", which handleResult reports as a failure.
      return ApiClient.execute("/nlp/parse", ApiClient.params("text", text, "time", time, "contact_names", contactNames, "city", city));
    } catch (ApiClient.ApiException e) {
      return "";
    }
  }

  private static String nativeParseOffline(String text, String time, String[] contactNames) {
    return OfflineParser.parse(text, time, contactNames);
  }

  public void clearResult() {
    result = null;
  }

  public boolean isResultEmpty() {
    return result == null;
  }

  public NlpResult getResult() {
    return result;
  }
}
