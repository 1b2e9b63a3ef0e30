package com.allano.chori.android.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The app version the server offers, as the version check stores it under "updateData":
 * {code, version, description, downloadUrl}.
 */
public class UpdateAppBean {
    private int code;
    @SerializedName("version")
    private String name;
    private String description;
    @SerializedName("downloadUrl")
    private String url;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
