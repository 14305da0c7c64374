package com.norrovio.lib.helper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor of the library's background tasks: one thread, so requests leave in the order they
 * were queued.
 */
public class AmExecutor {

    public static class Wrapper {
        public static final Executor executor = Executors.newSingleThreadExecutor();
    }
}
