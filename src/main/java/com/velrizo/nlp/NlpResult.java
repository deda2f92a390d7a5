/*
 * Holds a parsed natural-language result built from JSON by Gson. It converts the raw date lists
 * and flags into ZXDate values and booleans for callers.
 */
package com.velrizo.nlp;

import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

@NoProguard
public class NlpResult {
  private String title;
  private String location;
  private List<String> participants;
  private List<Integer> start;
  private List<Integer> end;
  private int type;
  /**
   * JSON sends this as an int, and isAllDay treats only 1 as true.
   */
  private int isAllDay = 0;
  /**
   * Gson keeps these field defaults when the JSON leaves out a coordinate. The value 360 is
   * outside any valid degree range, so it marks a missing coordinate.
   */
  private double latitude = 360;
  private double longitude = 360;
  private int hasNt;
  private List<?> nts = new ArrayList<>();
  private List<?> ns;
  private List<?> nhs;

  private List<Detail> details = new ArrayList<>();

  /**
   * Maps JSON keys to the field names directly through the shared Gson instance.
   */
  public static NlpResult parse(String string) {
    return GsonHelper.getGson().fromJson(string, NlpResult.class);
  }

  public boolean isAllDay() {
    return isAllDay == 1;
  }

  /**
   * The list must hold exactly six integers, passed to ZXDate in order. A null list or any other
   * length, such as five items, gives null. getEnd follows the same rule.
   */
  public ZXDate getStart() {
    return start != null && start.size() == 6 ? new ZXDate(start.get(0), start.get(1), start.get(2),
        start.get(3), start.get(4), start.get(5)) : null;
  }

  public ZXDate getEnd() {
    return end != null && end.size() == 6 ? new ZXDate(end.get(0), end.get(1), end.get(2),
        end.get(3), end.get(4), end.get(5)) : null;
  }

  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  public String getLocation() {
    return location;
  }

  public List<String> getParticipants() {
    return participants;
  }

  public List<?> getTimeWordPositions() {
    return nts;
  }

  public List<?> getLocationWordPositions() {
    return ns;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public List<Detail> getDetails() {
    return details;
  }

  /**
   * A typed word span within the parsed text, with a start index and an end index.
   */
  public static class Detail {
    private int startIndex;
    private int endIndex;
    private String type;
    private String word;

    public Detail(int startIndex, int endIndex, String type, String word) {
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.type = type;
      this.word = word;
    }

    public int getStartIndex() {
      return startIndex;
    }

    public void setStartIndex(int startIndex) {
      this.startIndex = startIndex;
    }

    public int getEndIndex() {
      return endIndex;
    }

    public void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getWord() {
      return word;
    }

    public void setWord(String word) {
      this.word = word;
    }
  }

}
