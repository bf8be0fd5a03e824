/*
 * Builds a Google Mobile Ads request in which a fixed list of eight device ids is registered as
 * test devices, so those devices receive test ads.
 */
package com.sysator.android.common;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    /**
     * Builds a new request on each call, with no other targeting set.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("B89708A498C8152FDC5635BC05DBB12C")
                .addTestDevice("AA2E2AB5FD9282DBC02A5DC800A9334C")
                .addTestDevice("B2A018BFFF43EA7A9E3200CDBC834BA8")
                .addTestDevice("9840E0EF84D3D42A75EEDB6B7E74403B")
                .addTestDevice("605FA54D5146CF5827C3E5AD66233D30")
                .addTestDevice("1199779EF7DE38E27EA29A1E475B557F")
                .addTestDevice("0758147C30DE0C00A47FFC1F03FE2E0F")
                .addTestDevice("17CE8166CFCF6194494F5CF5A8E4CEF3")
                .build();
    }
}
