// Stand-in for the Luban image compressor's listener; Luban is not served. Not the vendor's code.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    /** The compressed (or, when small enough, the original) file. */
    void onSuccess(File file);

    void onError(Throwable e);
}
