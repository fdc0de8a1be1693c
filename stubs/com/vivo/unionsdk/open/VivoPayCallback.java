/* Stand-in for Vivo's union SDK: the billing result callback. */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean success, String msg);
}
