package com.velrinia.core.mireria.engine.service.bean;

import app.cache.filter.ScanEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * SD-card cache junk found through a cache rule: the rule's description, clean advice and the
 * paths the rule matched.
 */
public class JunkCacheBean extends JunkBean {

    public String description;
    public EM_CLEAN_TYPE cleanType = EM_CLEAN_TYPE.CLEAN_CAREFUL;
    public String detail;
    public int mIcon;
    /** The rule item (ScanEngine.FileInfo) the bean came from. */
    public Object extraObject;
    private FileType fileType = FileType.Folder;
    private final List<String> pathList = new ArrayList<>();
    private List<?> filePaths;

    public JunkCacheBean(EM_JUNK_DATA_TYPE type) {
        super(type);
    }

    public FileType getFileType() { return fileType; }

    public void setFileType(FileType fileType) { this.fileType = fileType; }

    public void addJunkPath(String path) {
        pathList.add(path);
        setCachePaths(pathList);
    }

    public List<String> getPathList() { return pathList; }

    /** The media entries found while sizing the bean. */
    public List<?> getFilePaths() { return filePaths; }

    public void setFilePaths(List<?> filePaths) { this.filePaths = filePaths; }

    /**
     * An advertisement cache: typed SD_CACHE_ADV, or its rule's optional fifth field (scanMode)
     * is set.
     */
    public boolean isAdvCache() {
        if (dataType == EM_JUNK_DATA_TYPE.SD_CACHE_ADV) return true;
        return extraObject instanceof ScanEngine.FileInfo && ((ScanEngine.FileInfo) extraObject).scanMode != 0;
    }
}
