/*
 * Sends V1 hits through the same path as TrackerKernel, keyed to uid_v1. Its static flag and
 * setDcidAndDtgEmpty hide the parent's, so setting one flag leaves the other unchanged.
 */
package org.ixvito.sdk.v1;

import org.ixvito.sdk.Ixvito;
import org.ixvito.sdk.QueryParams;
import org.ixvito.sdk.TrackerKernel;

/**
 * Sends hits in the older V1 form; the user id goes under USER_ID_V1.
 */
public class TrackerV1 extends TrackerKernel {
    /** Set when an opened push carried neither dcid nor dtg. */
    static boolean sDcidAndDtgEmpty = false;

    public TrackerV1(Ixvito ixvito, String apiUrl) {
        super(ixvito, apiUrl, QueryParams.USER_ID_V1);
    }

    public static void setDcidAndDtgEmpty() {
        sDcidAndDtgEmpty = true;
    }
}
