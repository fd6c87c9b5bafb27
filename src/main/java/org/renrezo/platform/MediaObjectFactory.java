/*
 * Creates one FilterConfig per factory and returns that same instance on every getEglUtil call, so
 * every effect built from one factory shares it.
 */
package org.renrezo.platform;

import android.content.Context;

import org.renrezo.gl.filter.FilterConfig;

/** Hands out what the camera's media objects share: the GL helpers every effect is given. */
public class MediaObjectFactory {
    private final FilterConfig eglUtil = new FilterConfig();

    public MediaObjectFactory(Context context) {
    }

    public FilterConfig getEglUtil() {
        return eglUtil;
    }
}
