// Stand-in for the cocos2d-x engine's GL view: a plain view that queues the key events it is
// given, as the engine would hand them to its native renderer. It draws nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends View {
    public final List<KeyEvent> keyEvents = new ArrayList<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key here, while cocos2d-x's view passes keys its engine ignores on to
        // View.
        keyEvents.add(event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyEvents.add(event);
        return true;
    }
}
