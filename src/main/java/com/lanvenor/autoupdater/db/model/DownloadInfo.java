/*
 * Mutable bean for one download, filled field by field by DownloadDao.query and written out field
 * by field by DownloadDao.save. packageName and name together form the database key.
 * downloadedSize and totalSize hold the progress and stay 0 until they are set.
 */
package com.lanvenor.autoupdater.db.model;

/**
 * One download: where it comes from, where it goes and how far it got.
 */
public class DownloadInfo {
    private String packageName;
    private String name;
    private String fileName;
    private String url;
    private String filePath;
    private long downloadedSize;
    private long totalSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
