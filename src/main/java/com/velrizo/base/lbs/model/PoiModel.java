/*
 * Holds a named place with an address and coordinates, and converts it to and from JSON for the
 * persisted history list. The value 360.0 marks a missing coordinate: it lies outside every real
 * latitude and longitude, JSON reading defaults to it, and isValid rejects it. Equality looks only
 * at name and address, which AMapModel's history relies on to skip duplicates.
 */
package com.velrizo.base.lbs.model;

import com.amap.api.location.AMapLocation;
import com.velrizo.models.AssistantRouteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiModel implements Cloneable{

	/**
	 * Delegates to copy, a field-by-field shallow copy; all fields are strings or primitives, so
	 * the copy shares no mutable state.
	 */
	@Override
	public Object clone() {
		return this.copy();
	}


	/**
	 * Shared sentinel; isEmpty matches only this exact instance, not another model with the same
	 * values.
	 */
	public static final PoiModel EMPTY = new PoiModel("", null, 360.0, 360.0);
	private String poiName;
	private String address;

	private double latitude;
	private double longitude;

	public PoiModel(){}

	public PoiModel(JSONObject json) {
		readFromJson(json);
	}

	public PoiModel(String poiName, String address, double latitude, double longitude) {
		this.poiName = poiName;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Returns null for null input, which lets listFromJson skip array entries that are not
	 * objects.
	 */
	public static PoiModel fromJson(JSONObject json) {
		return json != null ? new PoiModel(json) : null;
	}

	public static class Factory {

		/**
		 * Sets only the name; both coordinates are 360.0, so isValid returns false.
		 */
		public static PoiModel fromName(String poiName) {
			return new PoiModel(poiName, null, 360.0, 360.0);
		}

		public static PoiModel fromCache(LocationCacheModel cacheModel) {
			// Carries coordinates only; name and address stay null.
			return new PoiModel(null, null, cacheModel.getLatitude(), cacheModel.getLongitude());
		}

		public static PoiModel fromLocation(AMapLocation location) {
			return new PoiModel(location.getPoiName(), location.getAddress(),
					location.getLatitude(), location.getLongitude());
		}

		/**
		 * Labels the route's origin with a fixed "my location" name.
		 */
		public static PoiModel fromRoute(AssistantRouteModel route) {
			return new PoiModel("我的位置", route.getOriginLocation(), route.getOriginLatitude(), route.getOriginLongitude());
		}
	}

	/**
	 * Coordinates are ignored, so the same name and address at two different points compare equal.
	 * A null name or address on the other model counts as an empty string.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals;
		if (obj instanceof PoiModel) {
			PoiModel model = (PoiModel) obj;
			String poiNameOther = model.getPoiName() == null ? "" : model.getPoiName();
			String addressOther = model.getAddress() == null ? "" : model.getAddress();
			equals = poiNameOther.equals(poiName) && addressOther.equals(address);
		} else {
			equals = super.equals(obj);
		}

		return equals;
	}

	private void readFromJson(JSONObject json) {
		// optString yields an empty string for a missing key, so a name saved as null comes back
		// as an empty string; missing coordinates default to 360.0.
		poiName = json.optString("poiName");
		address = json.optString("address");
		latitude = json.optDouble("latitude", 360.0);
		longitude = json.optDouble("longitude", 360.0);
	}

	private JSONObject toJson() {
		// A null name or address is left out rather than written as a JSON null; coordinates are
		// always written.
		Map<String, Object> objectMap = new HashMap<>();
		if (poiName != null) {
			objectMap.put("poiName", poiName);
		}
		if (address != null) {
			objectMap.put("address", address);
		}
		objectMap.put("latitude", latitude);
		objectMap.put("longitude", longitude);
		return new JSONObject(objectMap);
	}

	/**
	 * Null or unparsable content gives an empty list, and the parse error is only printed; entries
	 * that are not objects are skipped.
	 */
	public static List<PoiModel> listFromJson(String content) {
		List<PoiModel> models = new ArrayList<>();
		if (content != null) {
			JSONArray array = null;
			try {
				array = new JSONArray(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					PoiModel poiModel = PoiModel.fromJson(jsonObject);
					if (poiModel != null) {
						models.add(poiModel);
					}
				}
			}
		}
		return models;
	}

	/**
	 * Copies only name and address, so the coordinates stay 0.0; returns null for a null location.
	 */
	public static PoiModel fromLocationAddress(AMapLocation aMapLocation) {
		PoiModel poiModel = null;
		if (aMapLocation != null) {
			poiModel = new PoiModel();
			poiModel.setPoiName(aMapLocation.getPoiName());
			poiModel.setAddress(aMapLocation.getAddress());
		}
		return poiModel;
	}

	public static JSONArray toJsonArray(List<PoiModel> models) {
		JSONArray array = new JSONArray();
		if (models != null && !models.isEmpty()) {
			for (PoiModel model : models) {
				array.put(model.toJson());
			}
		}
		return array;
	}

	/**
	 * CloneNotSupportedException cannot occur because the class implements Cloneable; the wrapping
	 * only satisfies the checked signature.
	 */
	public PoiModel copy() {
		try {
			return (PoiModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断地址是否有效
	 * @return Whether this address is valid.
     */
	public boolean isValid() {
		// Only the upper bound is checked: for example, 39.9 and 116.4 pass, while 360.0 in either
		// field fails.
		return this.latitude < 360.0 && this.longitude < 360.0;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * An identity check, so a copy of EMPTY is not treated as empty.
	 */
	public static boolean isEmpty(PoiModel poiModel) {
		return poiModel == null || poiModel == PoiModel.EMPTY;
	}
}
