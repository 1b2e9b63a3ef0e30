package com.allano.chori.android.utils;

/**
 * GeckoView-Bridge 插件的常量定义。
 */
public final class GeckoBridgeConstant {

    /**
     * Holds constants only; the private constructor blocks instances.
     */
    private GeckoBridgeConstant() {}

    /** 扩展 ID */
    public static final String EXTENSION_ID = "geckoview-bridge@bie.com";

    /**
     * Native Messaging App 名称。
     */
    public static final String NATIVE_MESSAGING_APP = "browser";

    /**
     * 页面 → 原生 的消息类型。
     */
    public static final String FROM_PAGE_TO_NATIVE = "FROM_PAGE_TO_NATIVE";

    /**
     * 原生 → 页面 的消息类型。
     */
    public static final String FROM_NATIVE_TO_PAGE = "FROM_NATIVE_TO_PAGE";
}
