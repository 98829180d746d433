package com.elbezo.shareparking.utils.l0;

/**
 * Implemented by hosts that accept ComponentLifecycle registrations.
 */
public interface ComponentContainer {
    /**
     * 注册一个组件生命周期
     * @param component 实现了组件生命周期的实例
     */
    void register(ComponentLifecycle component);
}
