/*
 * Declares seven int constants, s1 to s7, in a nested class so that other code can refer to them
 * by name.
 */
package com.google.android.gms.ads.d;

public final class a {

    /* 
     * Resource ids.
     */
    public static final class a_2 {
        /**
         * Each value is one more than the value before it, from s1 through s7.
         */
        public static final int s1  = 2131689528;
        public static final int s2  = 2131689529;
        public static final int s3  = 2131689530;
        public static final int s4  = 2131689531;
        public static final int s5  = 2131689532;
        public static final int s6  = 2131689533;
        public static final int s7  = 2131689534;
    }
}
