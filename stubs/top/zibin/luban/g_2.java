// Stand-in for the Luban image compressor's listener as the app names it (g_2); Luban is not served. Not the vendor's code.
package top.zibin.luban;

import java.io.File;

public interface g_2 {
    void onStart();

    /** The compressed (or, when small enough, the original) file. */
    void a(File file);

    void onError(Throwable e);
}
