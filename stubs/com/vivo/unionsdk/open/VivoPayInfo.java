/* Stand-in for Vivo's union SDK: what a payment asks for; the billing stand-in reads only transNo. */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    final String transNo;

    public VivoPayInfo(String productName, String productDesc, String price, String accessKey, String appId, String transNo, String openId) {
        this.transNo = transNo;
    }
}
