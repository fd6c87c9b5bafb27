package org.renrezo.platform;

import android.content.Context;

import org.renrezo.gl.filter.FilterConfig;

/** SKELETON (lead). */
public class MediaObjectFactory {
    private final FilterConfig eglUtil = new FilterConfig();

    public MediaObjectFactory(Context context) {
    }

    public FilterConfig getEglUtil() {
        return eglUtil;
    }
}
