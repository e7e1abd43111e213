/*
 * GLSurfaceView subclass whose two constructors let it be created in code or inflated from layout
 * XML.
 */
package lib.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * レイアウトXMLから作るGLSurfaceViewです.
 */
public class GLSurfaceViewBase extends GLSurfaceView {

    public GLSurfaceViewBase(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor and passes the XML attributes.
     */
    public GLSurfaceViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
