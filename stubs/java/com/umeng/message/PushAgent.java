/* Stand-in for the Umeng push service (com.umeng), which cannot be had here: the push agent registers this device with a
 * local token, keeps the handlers, aliases and badge it is given, and answers through its callbacks.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private String registrationId;
    private int displayNotificationNumber;
    private int badgeNum;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private final Map<String, String> aliases = new LinkedHashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /**
     * These three setters drop their argument, so those callbacks are never called, unlike the
     * SDK, which keeps and calls them.
     */
    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
    }

    public void setInAppMessageCallback(UPushInAppMessageCallback callback) {
    }

    public void setConnectStateListener(UPushConnectStateListener listener) {
    }

    /**
     * The token is a random 32-digit hex string made once per process and given to onSuccess at
     * once on the caller's thread; the SDK gets its token from its servers and answers later.
     */
    public void register(UPushRegisterCallback callback) {
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(registrationId);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * The callback runs before setAlias returns; the SDK answers only after a network round trip.
     */
    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        aliases.put(type, alias);
        callback.onMessage(true, "alias set");
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        boolean removed = alias != null && alias.equals(aliases.get(type));
        if (removed) aliases.remove(type);
        callback.onMessage(removed, removed ? "alias deleted" : "no such alias");
    }

    public Map<String, String> getAliases() {
        return aliases;
    }

    public void setBadgeNum(int num) {
        badgeNum = num;
    }

    public int getBadgeNum() {
        return badgeNum;
    }
}
