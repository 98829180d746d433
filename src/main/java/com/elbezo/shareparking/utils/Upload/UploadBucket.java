/*
 * Picks a storage bucket name from an integer upload type: type 3 gets one bucket, types 4 and 5
 * share a second, and every other value falls back to a default.
 */
package com.elbezo.shareparking.utils.Upload;

public class UploadBucket {

    /**
     * Maps an upload type to the name of the storage bucket it goes to.
     */
    public static String getBucketName(int type){

        if(3 == type){
            return "elbezo-order";
        }else if(4 == type || 5 == type){
            return "elbezo-etc-01";
        }
        return "elbezo-space";
    }

}
