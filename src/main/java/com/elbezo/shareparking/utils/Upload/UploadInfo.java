/*
 * Serializable record for one image upload, passed through intent extras and handler bundles and
 * tracked by UploadService: source, compressed and storage paths, owner ids, photo type and
 * numeric status.
 */
package com.elbezo.shareparking.utils.Upload;

import java.io.Serializable;

public class UploadInfo implements Serializable{

    public String spaceId;
    public String ossObjectKey;
    public String fileLocalPath;
    public String compressLocalPath;
    public int progress;
    public String ossFile;
    public String compressName;
    public String userId;
    public int photoType;
    public int uploadStatus;

    public UploadInfo(String fileLocalPath,String compressName, String ossFile) {
        this.fileLocalPath = fileLocalPath;
        this.compressName = compressName;
        this.ossFile = ossFile;
    }

}
