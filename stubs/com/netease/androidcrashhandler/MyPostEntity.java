package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the crash report service's post: its parameters and the file it would attach. */
public class MyPostEntity {
    public final Map<String, String> params = new LinkedHashMap<>();
    public String filePath;
    public String fileName;
    public String fileType;

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity base) {
        params.putAll(base.params);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String path, String name, String type) {
        filePath = path;
        fileName = name;
        fileType = type;
    }

    @Override
    public String toString() {
        return params + (fileName == null ? "" : " file " + fileName + " (" + fileType + ") from " + filePath);
    }
}
