/*
 * Models one recommended contact, made of a description, a status, a weight and a ContactEntity.
 * parseFromJson reads it from a JSON object, and toJsonArray writes lists of models back out as a
 * JSON array. Both use the public key constants for the top-level fields.
 */
package com.velrizo.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationContactModel {

    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final String DESCRIPTION_KEY = "description";

    public static final String STATUS_KEY = "status";

    public static final String WEIGHT_KEY = "weight";

    public static final String CONTACT_KEY = "contact";

    private String description;

    private int status;

    private int weight;

    /**
     * Always set by parseFromJson; toJsonArray dereferences it.
     */
    private ContactEntity contact;

    /**
     * json must be non-null. A missing description reads as an empty string, and a missing status
     * or weight reads as 0. A new ContactEntity is always set, even when the contact key is
     * absent, in which case updateFromJson receives null.
     */
    public void parseFromJson(JSONObject json) {
        setDescription(json.optString(RecommendationContactModel.DESCRIPTION_KEY));
        setStatus(json.optInt(RecommendationContactModel.STATUS_KEY));
        setWeight(json.optInt(RecommendationContactModel.WEIGHT_KEY));

        ContactEntity contactEntity = new ContactEntity();
        JSONObject JSONObjectContact = json.optJSONObject(RecommendationContactModel.CONTACT_KEY);
        contactEntity.updateFromJson(JSONObjectContact);
        setContact(contactEntity);
    }

    /**
     * Builds one JSON object per model, in list order; models and each model's contact must be
     * non-null. The contact becomes an object with avatar, id from getServerId, name and details,
     * where details holds one entry whose name is 1 and whose value is the email. An empty list
     * gives an empty array.
     */
    public static JSONArray toJsonArray(List<RecommendationContactModel> models) {
        JSONArray result = new JSONArray();
        for (RecommendationContactModel model : models) {
            Map<String, Object> recommendation = new HashMap<>();
            recommendation.put(RecommendationContactModel.DESCRIPTION_KEY, model.getDescription());
            recommendation.put(RecommendationContactModel.STATUS_KEY, model.getStatus());
            recommendation.put(RecommendationContactModel.WEIGHT_KEY, model.getWeight());

            ContactEntity contact = model.getContact();
            Map<String, Object> map = new HashMap<>();
            map.put("avatar", contact.getAvatar());
            map.put("id", contact.getServerId());
            map.put("name", contact.getName());

            JSONArray details = new JSONArray();
            Map<String, Object> detailsMap = new HashMap<>();
            detailsMap.put("name", 1);
            detailsMap.put("value", contact.getEmail());
            details.put(new JSONObject(detailsMap));
            map.put("details", details);
            recommendation.put(RecommendationContactModel.CONTACT_KEY, new JSONObject(map));

            result.put(new JSONObject(recommendation));
        }
        return result;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ContactEntity getContact() {
        return contact;
    }

    public void setContact(ContactEntity contact) {
        this.contact = contact;
    }
}
