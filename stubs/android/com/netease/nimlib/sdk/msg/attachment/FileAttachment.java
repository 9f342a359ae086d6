// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.attachment.FileAttachment.
// Its url is the file:// uri until the file, sent to a team, is uploaded to the IM cloud (ImCloud).
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    private String path;
    private long size;
    private String md5;
    private String url;
    private String displayName;
    private String extension;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.url = Uri.fromFile(file).toString();
        this.displayName = displayName != null ? displayName : file.getName();
        int dot = this.displayName.lastIndexOf('.');
        this.extension = dot >= 0 ? this.displayName.substring(dot + 1) : "";
    }

    public String getPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    /** Where a download of this file would be kept. */
    public String getPathForSave() {
        // Gives the source file's own path, where the NIM SDK names a file in its own storage for
        // downloads.
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", displayName);
            json.put("size", size);
            json.put("md5", md5);
            json.put("url", url);
            json.put("ext", extension);
            if (!send) {
                json.put("path", path);
            }
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
