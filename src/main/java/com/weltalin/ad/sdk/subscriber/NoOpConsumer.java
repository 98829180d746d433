/*
 * RxJava Consumer that accepts and ignores every value it is given.
 */
package com.weltalin.ad.sdk.subscriber;

import io.reactivex.functions.Consumer;

public class NoOpConsumer<T> implements Consumer<T> {

  @Override public void accept(T t) throws Exception {
    // no operation
  }
}
