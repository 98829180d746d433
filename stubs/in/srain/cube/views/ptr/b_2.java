// Stand-in for the pull-to-refresh handler type that the app's list screens name b_2 (ultra-ptr's served build has
// no such type); not the vendor's code. a(frame) is called when a refresh begins; a pull starts one only when the
// content is scrolled to its top.
package in.srain.cube.views.ptr;

import android.view.View;

public interface b_2 extends PtrHandler {
    void a(PtrFrameLayout frame);

    @Override
    default void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }

    @Override
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
