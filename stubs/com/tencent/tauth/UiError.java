/* Stand-in for the QQ SDK: why a share failed. */
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorMessage = errorMessage;
    }
}
