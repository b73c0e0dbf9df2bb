/*
 * all() always returns an empty array, so it supplies no ringtones.
 */
package com.quadevik.iRingtone;

/**
 * A bundled ringtone as the list keeps it. The rows themselves come from Ringlist's ringtoneIds.
 */
public class Ringtone {

    public static Ringtone[] all() {
        return new Ringtone[0];
    }
}
