/*
 * Mutable data record for a task and its file entries; Lombok generates accessors,
 * equals/hashCode, toString, and no-arg and all-args constructors.
 */
package com.valdatro.fastqingbuts.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Task {
    public String uuid;
    public String taskUuid;
    public String taskUrl;
    public String fileName;
    public long fileSize;
    public String suffix;
    public boolean isVideo;
    public boolean isDir;
    public boolean isStart;
    public boolean isException;
    public int exceptionNum;
    public String expireTime;
    public int status;
    public float downloadProgress;
    public long downloadSpeed;
    /**
     * String fields start with non-null defaults, so a no-arg Task has readable values before
     * anything sets them; the all-args constructor replaces these with whatever it is passed,
     * including null.
     */
    public String downloadSpeedStr = "0KB/s";
    public long downloadSpeedTmp;
    public String downloadSpeedStrTmp = "0KB/s";
    public String downloadTip = "";
    public String downloadTipTmp = "";
    /**
     * Starts as an empty mutable list rather than null; holds nested Dir records.
     */
    public List<Dir> files = new ArrayList<>();
    public String url = "";
    public String message = "";

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Dir {
        public String uuid;
        public String taskUuid;
        public String fileName;
        public long fileSize;
        public String suffix;
        public boolean isVideo;
    }
}
