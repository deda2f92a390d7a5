/*
 * Static bridge between assistant conversation data and its stores: each public method hands off
 * to a private native-prefixed helper that calls CoreStore, or ApiClient for reminders.
 * Conversation queries come back as arrays of long handles, which wrapMessages turns into
 * AssistantMessageModel objects. saveMessage and getReminderRequest go the other way and pass on
 * the handle taken from getNative. The class keeps no state, so its calls can be made in any
 * order.
 */
package com.velrizo.assistant;

import com.velrizo.db.CoreStore;
import android.support.annotation.NonNull;

import com.velrizo.http.ApiClient;
import com.velrizo.http.ApiJson;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.AssistantMessageModel;

import java.util.ArrayList;
import java.util.List;

public class AssistantManager {

    public static List<AssistantMessageModel> getLastConversationMessages() {
        return wrapMessages(nativeGetLastConversationMessages());
    }

    @NonNull
    private static List<AssistantMessageModel> wrapMessages(long[] nativeMessages) {
        // Builds one model per handle, in array order; an empty array gives an empty list, never
        // null.
        List<AssistantMessageModel> messageModels = new ArrayList<>();
        AssistantMessageModel model;
        for (long nativeMessage : nativeMessages) {
            model = new AssistantMessageModel(nativeMessage);
            messageModels.add(model);
            // freeNative is called on each model as soon as it is built from its handle and added,
            // so callers receive models on which it has already run.
            model.freeNative();
        }
        return messageModels;
    }

    public static List<AssistantMessageModel> getPreviousConversationMessages(long messageId) {
        return wrapMessages(nativeGetPreviousConversationMessages(messageId));
    }

    public static long getEventStart(long eventId) {
        return nativeGetEventStart(eventId);
    }

    public static AssistantMessageModel saveMessage(AssistantMessageModel messageModel) {
        long nativeMessage = messageModel.getNative();
        long id = nativeSaveMessage(nativeMessage);
        // Only a positive id counts as saved: the id is written back into the same model, which is
        // returned. An id of 0 or below returns null and leaves the model's id unchanged.
        if (id > 0) {
            messageModel.setId(id);
            return messageModel;
        } else {
            return null;
        }
    }

    public static void deleteConversation(long conversationId) {
        nativeDeleteConversation(conversationId);
    }

    public static void updateConversation(long conversationId, boolean status, long force) {
        nativeUpdateConversation(conversationId, status, force);
    }

    public static void getReminderRequest(AssistantMessageModel messageModel, HttpCallback callback) {
        long nativeMessage = messageModel.getNative();
        nativeGetReminderRequest(nativeMessage, callback);
    }

    private static long[] nativeGetLastConversationMessages() {
        return CoreStore.lastConversationMessages();
    }

    private static long[] nativeGetPreviousConversationMessages(long messageId) {
        return CoreStore.previousConversationMessages(messageId);
    }

    private static long nativeGetEventStart(long eventId) {
        return CoreStore.eventStart(eventId);
    }

    private static long nativeSaveMessage(long messageModel) {
        return CoreStore.saveAssistantMessage(messageModel);
    }

    private static long nativeDeleteConversation(long conversationId) {
        return CoreStore.deleteConversation(conversationId);
    }

    private static void nativeUpdateConversation(long conversationId, boolean status, long force) {
        CoreStore.updateConversation(conversationId, status, force);
    }

    private static void nativeGetReminderRequest(long their_message, HttpCallback callback) {
        // Sends the message as a POST to the reminder endpoint, serialized by ApiJson.record under
        // the key "message"; the outcome arrives only through callback.
        ApiClient.post("/assistant/reminder", ApiClient.params("message", ApiJson.record(their_message)), callback);
    }
}
