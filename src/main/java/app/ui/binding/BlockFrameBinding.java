/*
 * Binds an inflated STBlockFrameLayout to typed fields. bind uses the passed view as both root and
 * content, wraps its child R.id.e9 in a nested PanelBinding, and throws with the child's resource
 * name if that child is absent. logHeight is a static side routine called around the lookup and
 * driven by the shared heightOffset. Each getRoot call runs updateState once directly and a second
 * time through getRootView.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class BlockFrameBinding implements ViewBinding {
    /**
     * Zero by default, in which case updateState returns at once; any nonzero value becomes
     * 1049295 on the next call.
     */
    public long state;

    public static long heightOffset;

    @NonNull
    public final STBlockFrameLayout root;

    @NonNull
    public final STBlockFrameLayout content;

    @NonNull
    public final PanelBinding panelBinding;

    public BlockFrameBinding(
            @NonNull STBlockFrameLayout root,
            @NonNull STBlockFrameLayout content,
            @NonNull PanelBinding panelBinding) {

        this.root = root;
        this.content = content;

        this.panelBinding = panelBinding;
    }

    @NonNull
    public static BlockFrameBinding bind(@NonNull View view) {
        int id = R.id.e9;
        // The same view is cast for both root and content, so the two fields hold one object.
        STBlockFrameLayout content = (STBlockFrameLayout) view;

        logHeight();
        logHeight();
        View panelView = ViewBindings.findChildViewById(view, R.id.e9);

        if (panelView != null) {
            PanelBinding panelBinding = PanelBinding.bind(panelView);
            return new BlockFrameBinding(
                    (STBlockFrameLayout) view,
                    content,
                    panelBinding);
        }

        logHeight();
        logHeight();
        String resName = view.getResources().getResourceName(id);
        logHeight();
        throw new NullPointerException("Missing required view with ID: " + resName);
    }

    // Logs a height value derived from heightOffset, only when heightOffset is -114.
    public static void logHeight() {
        if (heightOffset + 0x72 == 0) {
            final List<Integer> codePoints = new ArrayList<>();

            for (int codePoint = 0x41; codePoint < 0x44 ; codePoint++) {
                codePoints.add(codePoint);
            }

            long height = 0x72;
            for (int index = 0; index < codePoints.size(); index++) {
                // Tracing heightOffset -114: index 0 gives 0 - 114 + 1 + 114 = 1 > 0, so height
                // becomes 0; index 1 gives -112, so height drops to -1; index 2 gives -112 again,
                // so height ends at -2, the value logged.
                height = (index + heightOffset + 0x1 + height > 0x0 ? index : height - 1);
            }

            DebugLog.Logger2.logMessage("height:" + height);
        }
    }

    public final void updateState() {
        if (state == 0L) {
            return;
        }

        state = 1049294L;
        for (int index = 0x0; index < 0x3; index++) {
            // At index 0 the remainder 0 % state is zero for any nonzero state, so the first pass
            // always adds one and breaks.
            if (index % state == 0x0) {
                state = state + 1;
                break;
            }
        }

        DebugLog.Logger2.logValue(state);
    }

    @NonNull
    public STBlockFrameLayout getRootView() {
        updateState();
        return this.root;
    }

    @NonNull
    @Override
    public View getRoot() {
        updateState();
        return getRootView();
    }
}
