// Stand-in for the AppLovin MAX SDK: AppLovinCmpError, the error of the consent flow.
package com.applovin.sdk;

public interface AppLovinCmpError {

    int getCode();

    String getMessage();
}
