/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in, share and payment service that cannot be had here: command types. */
package com.tencent.mm.opensdk.modelbase;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
