package com.weltalin.ad.sdk.rx;

import com.weltalin.ad.sdk.subscriber.ErrorHandlingSubscriber;
import com.weltalin.ad.sdk.subscriber.ForwardingSubscriber;
import com.weltalin.ad.sdk.subscriber.ResultListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Static helpers that run an upstream on the IO scheduler and deliver results on the Android main
 * thread.
 */
public class RxHelper {

    /**
     * 订阅 Flowable 事件。
     * 使用背压(backpressure)机制，并将操作调度到 IO 线程，最后将结果传递到主线程。
     *
     * @param upstream 被观察的事件流
     * @param listener 订阅者的回调接口
     * @param <T> 事件的数据类型
     * @return 返回 Disposable 对象，用于取消订阅
     */
    public static <T> Disposable subscribe(Flowable<T> upstream, ResultListener<T> listener) {
        // Items the main thread cannot keep up with are dropped, not buffered, so slow consumers
        // lose events.
        return upstream.onBackpressureDrop()  // 背压策略：如果事件生产速度超过消费速度，丢弃事件
                .subscribeOn(Schedulers.io())  // 在 IO 线程订阅事件
                .unsubscribeOn(Schedulers.io())  // 在 IO 线程取消订阅
                .observeOn(AndroidSchedulers.mainThread())  // 将结果传递到主线程
                .subscribeWith(new ErrorHandlingSubscriber<T>(listener));  // 处理错误的订阅者
    }

    /**
     * 订阅 Observable 事件。
     * 使用简单的订阅方式，并将结果传递到主线程。
     *
     * @param upstream 被观察的事件流
     * @param listener 事件处理回调
     * @param <T> 事件的数据类型
     * @return 返回 Disposable 对象，用于取消订阅
     */
    public static <T> Disposable subscribeObservable(ObservableOnSubscribe<T> upstream, Consumer<? super T> listener) {
        return Observable.create(upstream)  // 创建 Observable 事件流
                .subscribeOn(Schedulers.io())  // 在 IO 线程订阅事件
                .observeOn(AndroidSchedulers.mainThread())  // 将结果传递到主线程
                .subscribe(listener, new Consumer<Throwable>() {  // 订阅事件并处理结果
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 订阅 Flowable 事件。
     * 通用背压机制，在 IO 线程订阅事件并将结果传递到主线程。
     *
     * @param upstream 被观察的事件流
     * @param listener 订阅者的回调接口
     * @param <T> 事件的数据类型
     * @return 返回 Disposable 对象，用于取消订阅
     */
    public static <T> Disposable subscribeFlowableSafe(Flowable<T> upstream, ResultListener<T> listener) {
        return upstream.onBackpressureDrop()  // 背压策略：丢弃无法处理的事件
                .subscribeOn(Schedulers.io())  // 在 IO 线程订阅事件
                .unsubscribeOn(Schedulers.io())  // 在 IO 线程取消订阅
                .observeOn(AndroidSchedulers.mainThread())  // 将结果传递到主线程
                .subscribeWith(new ForwardingSubscriber<T>(listener));  // 处理事件的回调
    }
}
