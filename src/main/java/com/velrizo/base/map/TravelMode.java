/*
 * Three travel modes, each with two separate integer numberings and a lowercase name. fromCode
 * reads only the getCode numbering, so fromCode(m.getCode()) returns m for every mode.
 */
package com.velrizo.base.map;

public enum TravelMode {
    TRANSIT, DRIVE, WALK;

    /**
     * Any code other than 1 or 3 falls back to TRANSIT, including 2, 0 and negatives.
     */
    public static TravelMode fromCode(int code) {
        switch (code) {
            case 1:
                return DRIVE;
            case 3:
                return WALK;
            default:
                return TRANSIT;
        }
    }

    public int getCode() {
        switch (this) {
            case DRIVE:
                return 1;
            case WALK:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * This numbering differs from getCode, so mixing them misreads modes:
     * fromCode(TRANSIT.getSecondaryCode()) yields DRIVE.
     */
    public int getSecondaryCode() {
        switch (this) {
            case DRIVE:
                return 2;
            case WALK:
                return 4;
            default:
                return 1;
        }
    }

    public String getModeName() {
        switch (this) {
            case DRIVE:
                return "driving";
            case WALK:
                return "walking";
            default:
                return "transit";
        }
    }
}
