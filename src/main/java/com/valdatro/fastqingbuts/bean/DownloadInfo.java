/*
 * Plain data holder for one download's progress; Lombok generates accessors, equals/hashCode,
 * toString and both constructors.
 */
package com.valdatro.fastqingbuts.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DownloadInfo {
    public long fileSize;
    public long downloadSize;
    public boolean isComplete;
    public float downloadPercent;
    public boolean isDownloadFail;
}
