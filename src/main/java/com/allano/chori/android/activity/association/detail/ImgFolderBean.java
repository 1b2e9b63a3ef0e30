package com.allano.chori.android.activity.association.detail;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: its name, its first picture and all of them.
 */
public class ImgFolderBean {
    public String name;
    public String fistImgPath;
    public final List<FileItem> fileItems = new ArrayList<>();
}
