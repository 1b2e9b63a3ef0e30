package com.allano.chori.android.event;

import java.util.List;

/**
 * Media captured or picked for a skill exam: their paths and type ("image", "video").
 */
public class SkillCameraEvent {
    private List<String> list;
    private String type;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
