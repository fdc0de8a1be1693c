/* Stand-in for Vivo's union SDK: the sign-in result callback. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String nickname, String openid, String authtoken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
