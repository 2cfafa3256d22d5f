package com.velrinia.core.mireria.engine.service.bean;

import android.content.pm.PackageInfo;

import java.util.List;

/**
 * One junk record found by a scan task: its type, owner package, size and the paths it covers.
 */
public class JunkBean {

    public enum EM_JUNK_DATA_TYPE {
        SYS_CACHE, PROCESS, APP_LEFTOVER, APK_FILE, ADVERTISEMENT, SD_CACHE, SD_CACHE_ADV, TEMP_FOLDER
    }

    public enum EM_CLEAN_TYPE { CLEAN_SUGGESTED, CLEAN_CAREFUL }

    /** Whether the bean's paths are single files or folders to size recursively. */
    public enum FileType { File, Folder }

    protected EM_JUNK_DATA_TYPE dataType;
    private String name;
    private String label;
    private String packageName;
    private PackageInfo packageInfo;
    private String path;
    private List<String> cachePaths;
    private long size;
    private long cleanSize;

    public JunkBean(EM_JUNK_DATA_TYPE type) {
        this.dataType = type;
    }

    public EM_JUNK_DATA_TYPE getDataType() { return dataType; }

    public EM_JUNK_DATA_TYPE getJunkDataType() { return dataType; }

    public void setDataType(EM_JUNK_DATA_TYPE type) { this.dataType = type; }

    /** The shown name: the name, else the app label, else the package name. */
    public String getName() {
        if (name != null) return name;
        if (label != null && !label.isEmpty()) return label;
        return packageName != null ? packageName : "";
    }

    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public PackageInfo getPackageInfo() { return packageInfo; }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        if (packageInfo != null && packageName == null) packageName = packageInfo.packageName;
    }

    /** The main path; without one, the first cache path. */
    public String getPath() {
        if (path != null) return path;
        if (cachePaths != null && !cachePaths.isEmpty()) return cachePaths.get(0);
        return null;
    }

    public void setPath(String path) { this.path = path; }

    public List<String> getCachePaths() { return cachePaths; }

    public void setCachePaths(List<String> cachePaths) { this.cachePaths = cachePaths; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    /** Bytes removed by a clean; set by the clean task. */
    public long getCleanSize() { return cleanSize; }

    public void setCleanSize(long cleanSize) { this.cleanSize = cleanSize; }

    @Override
    public String toString() {
        return "JunkBean[" + dataType + ", " + getName() + ", " + size + "]";
    }
}
