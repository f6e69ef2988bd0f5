/*
 * Contract through which asynchronous API calls deliver a BasicResponse.
 */
package com.velnetro.sousvide.API;

public interface Interface {

    interface BasicCallback{
        void callback(BasicResponse res);
    }
}
