/*
 * Lists event categories, each with a fixed numeric code. fromCode maps a code back to its
 * constant. labelForCode builds "Velrizo:<name>:<code>" labels and caches them in two static maps,
 * one in each direction. The maps fill lazily, so codeFromLabel can resolve only labels that
 * labelForCode has already produced in this process.
 */
package com.velrizo.calendar.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Declaration order does not follow code order (Personal, code 9, sits between Ent and Study), so
 * ordinal() must not be used in place of getValue().
 */
public enum EventType {
    Work(1),
    Ent(2),
    Personal(9),
    Study(3),
    Sport(4),
    Travel(5),
    Todo(6),
    Activities(7),
    Family(8),
    Anniversary(10),
    Conference(1001),
    Training(1002),
    Evening(1003),
    Party(1004),
    Outdoor(1005),
    Other(1006),
    Exhibition(1007),
    Live(1101),
    Reading(1102),
    OnlineOther(1103),
    Movie(1104),
    Match(1105),
    Info(1201),
    InfoOther(1202)
    ;


    private final int value;

    private EventType(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
    public String getLabel() { return labelForCode(getValue()); }

    /**
     * An unknown code falls back to Work, so fromCode(42).getValue() returns 1 rather than 42.
     */
    public static EventType fromCode(int code) {
        EventType evenType;
        switch (code) {
            case 1:
                evenType = Work;
                break;
            case 2:
                evenType = Ent;
                break;
            case 3:
                evenType = Study;
                break;
            case 4:
                evenType = Sport;
                break;
            case 5:
                evenType = Travel;
                break;
            case 6:
                evenType = Todo;
                break;
            case 7:
                evenType = Activities;
                break;
            case 8:
                evenType = Family;
                break;
            case 9:
                evenType = Personal;
                break;
            case 10:
                evenType = Anniversary;
                break;
            case 1001:
                evenType = Conference;
                break;
            case 1002:
                evenType = Training;
                break;
            case 1003:
                evenType = Evening;
                break;
            case 1004:
                evenType = Party;
                break;
            case 1005:
                evenType = Outdoor;
                break;
            case 1006:
                evenType = Other;
                break;
            case 1007:
                evenType = Exhibition;
                break;
            case 1101:
                evenType = Live;
                break;
            case 1102:
                evenType = Reading;
                break;
            case 1103:
                evenType = OnlineOther;
                break;
            case 1104:
                evenType = Movie;
                break;
            case 1105:
                evenType = Match;
                break;
            case 1201:
                evenType = Info;
                break;
            case 1202:
                evenType = InfoOther;
                break;
            default:
                evenType = Work;
                break;
        }
        return evenType;
    }

    /**
     * Both maps are filled together, and only in labelForCode, so each label in nameToCode was
     * produced by a call to labelForCode.
     */
    private static Map<Integer, String> codeToName = new HashMap<>();
    private static Map<String, Integer> nameToCode = new HashMap<>();

    // 生成标签
    public static String labelForCode(int code) {
        // On a cache miss the label is built once and then stored both forward and in reverse.
        String label = codeToName.get(code);
        if (label == null) {
            label = buildLabel(code);
            codeToName.put(code, label);
            // Unknown codes get their own entries: 42 maps to "Velrizo:Work:42", which is distinct
            // from "Velrizo:Work:1" for code 1.
            nameToCode.put(label, code);
        }
        return label;
    }

    public static Integer codeFromLabel(String label) {
        // Returns null for any label not yet generated, even if it is well formed.
        return nameToCode.get(label);
    }

    private static String buildLabel(int code) {
        // For example, 1001 gives "Velrizo:Conference:1001", and an unknown 42 gives
        // "Velrizo:Work:42".
        return "Velrizo:" + fromCode(code).toString() + ":" + code;
    }
}
