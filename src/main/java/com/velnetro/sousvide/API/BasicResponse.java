package com.velnetro.sousvide.API;

/**
 * The body of every API reply, read by Gson. errCode 0 means the call succeeded.
 */
public class BasicResponse {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
