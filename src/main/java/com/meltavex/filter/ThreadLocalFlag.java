/*
 * Per-thread Boolean flag that reads false in each thread until that thread sets it.
 */
package com.meltavex.filter;

final class ThreadLocalFlag extends ThreadLocal {
    final BitmapFilterer owner;

    ThreadLocalFlag(BitmapFilterer owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final Object initialValue() {
        return Boolean.valueOf(false);
    }
}
