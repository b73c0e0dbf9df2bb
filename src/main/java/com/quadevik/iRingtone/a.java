package com.quadevik.iRingtone;

/**
 * A bundled ringtone as the list keeps it. The rows themselves come from Ringlist's ringtoneIds.
 */
public class a {

    public static a[] a() {
        return new a[0];
    }
}
