package com.weltalin.ad.sdk.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * RxBus 是一个发布-订阅事件总线工具类，基于 RxJava 实现。
 * 通过该类，可以在应用内实现跨组件的消息传递，如不同的 Activity、Fragment 或 Service 之间传递消息。
 */
public class RxBus {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RxBus instance;
    private final Subject subject;

    // 私有构造函数，初始化 RxJava 的 PublishSubject
    private RxBus() {
        // A PublishSubject delivers only events posted after a subscriber joins; earlier events
        // are not replayed.
        subject = PublishSubject.create();
    }

    /**
     * 获取 RxBus 单例实例，使用双重校验锁定确保线程安全。
     *
     * @return RxBus 实例
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅某个消息，支持通过具体的类类型来过滤消息。
     *
     * @param clazz    消息的类类型，用于过滤
     * @param next     消息处理的回调方法
     * @param <T>      消息的具体类型
     * @return         Disposable 对象，用于取消订阅
     */
    public <T> Disposable subscribe2(Class<T> clazz, Consumer<T> next) {
        return subject
                .filter(new Predicate() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // 仅允许特定类型的消息通过
                        return o.getClass().equals(clazz);
                    }
                })
                .map(new Function<Object, T>() {
                    @Override
                    public T apply(Object o) throws Exception {
                        // 将消息对象转换为指定的类型 T
                        return (T) o;
                    }
                })
                .subscribeOn(Schedulers.io())  // 订阅工作线程
                .observeOn(AndroidSchedulers.mainThread())  // 观察者工作线程
                .subscribe(next);
    }

    /**
     * 发送消息到事件总线，将消息推送给所有订阅者。
     *
     * @param object 消息对象
     */
    public void post(Object object) {
        // The subject is not serialized, so calling post from several threads at once breaks the
        // RxJava rule that onNext calls must not overlap.
        subject.onNext(object);
    }
}
