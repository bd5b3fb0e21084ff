/*
 * Contract to build, close and destroy an ad view.
 */
package com.jalnoren.plugins.interfaces;

/**
 * 360 广告
 */
public interface IQihooAd {

    void build360AdView();

    void close360AdView();

    void destory360AdView();
}
