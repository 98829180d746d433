/*
 * Subscription helpers for audit calls. Each helper drops items under backpressure and subscribes
 * on either the shared io pool or the one-thread single scheduler. Errors go to an optional
 * consumer or, when none is given, to the log. The returned Disposable is the caller's only handle
 * for cancelling a request.
 */
package com.weltalin.ad.sdk.net.api;

import com.weltalin.ad.sdk.net.payloads.AuditResultWithState;
import com.weltalin.ad.sdk.util.Log;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RequestHelper {

    /**
     * 在io线程执行
     */
    private static <T> Flowable<T> subscribeOnIo(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.io());
    }

    /**
     * With a null error consumer, failures are only logged and the success consumer is never
     * called for them.
     */
    protected static <T extends  AuditResultWithState> Disposable subscribeIo(Flowable<T> flowable, Consumer<T> consumer) {
        return subscribeIoWithError(flowable, consumer, null);
    }

    protected static <T extends  AuditResultWithState> Disposable subscribeIoWithError(Flowable<T> flowable, Consumer<T> consumer, Consumer<Throwable> errorConsumer) {
        return subscribeOnIo(flowable.onBackpressureDrop())
                .subscribe(consumer, throwable -> notifyError(errorConsumer, throwable));
    }

    /**
     * The consumer is raw, so the Throwable is passed to it without a type check.
     */
    private static void notifyError(Consumer consumer, Throwable throwable) throws Exception {
        if (consumer == null) {
            Log.e(throwable.getMessage());
        } else {
            consumer.accept(throwable);
        }
    }


    /**
     * 单线程执行
     */
    private static <T> Flowable<T> subscribeOnSingle(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.single());
    }

    /**
     * Single-scheduler variant: all calls through it share one thread, so they run one at a time
     * in the order they were submitted.
     */
    protected static <T extends  AuditResultWithState> Disposable subscribeSingle(Flowable<T> flowable, Consumer<T> consumer) {
        return subscribeSingleWithError(flowable, consumer, null);
    }

    protected static <T extends  AuditResultWithState> Disposable subscribeSingleWithError(Flowable<T> flowable, Consumer<T> consumer, Consumer<Throwable> errorConsumer) {
        return subscribeOnSingle(flowable.onBackpressureDrop())
                .subscribe(consumer, throwable -> notifyErrorSingle(errorConsumer, throwable));
    }

    /**
     * Same behavior as notifyError, used on the single-scheduler path.
     */
    private static void notifyErrorSingle(Consumer consumer, Throwable throwable) throws Exception {
        if (consumer == null) {
            Log.e(throwable.getMessage());
        } else {
            consumer.accept(throwable);
        }
    }
}
