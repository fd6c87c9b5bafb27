package org.renrezo.gl.filter;

/** SKELETON (lead): the GL helpers every effect shares. */
public class FilterConfig {
}
