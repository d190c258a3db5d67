package com.calvito;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The view the native player draws into. It keeps the handle of the attached native player; 0
 * means none.
 */
public class HGLSurfaceView extends GLSurfaceView {
    private long nativePlayer;

    public HGLSurfaceView(Context context) {
        super(context);
    }

    public HGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativePlayer(long player) {
        nativePlayer = player;
    }
}
