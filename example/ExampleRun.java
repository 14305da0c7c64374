/*
 * Runs one end-to-end pass of the library inside a Robolectric test against a BackendServer
 * started for it. After TestSupport.configure links the app context to that backend, the periodic
 * example fires scheduled alarms. Next, monitor calls queue identity, location, property and event
 * data, and a BatchSync runs on the library's executor, with TestSupport.drain called before and
 * after it. The push history and backend dump are printed, then the push, screen and React story
 * examples follow in turn. The backend is stopped in the finally block even when a step throws.
 */
package com.norrovio.example;

import android.app.Application;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.AmProperties;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PushHistoryRecord;
import com.valletra.example.ReactStoryExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: an app using the library under Robolectric, against the backend replacement on
 * 127.0.0.1. Run with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(0);
        try {
            // configure's result is printed as-is, so the run log begins with the settings the
            // library was given.
            System.out.println("Settings: " + TestSupport.configure(context, backend));
            PeriodicExample.run(context, backend);

            AmMonitor monitor = AmMonitor.initLibrary(context);
            monitor.syncEmail("jane@example.com");
            monitor.syncMsisdn("+48100200300");
            monitor.sendLocation("52.2297", "21.0122");
            monitor.sendUserProperties(new AmProperties().addString("plan", "gold").addNumber("age", 31));
            monitor.clicked("buy", new AmProperties().addString("product", "mug"));
            monitor.eventCustom("purchase", new AmProperties().addNumber("amount", 12.5));
            TestSupport.drain();
            // BatchSync goes on the same executor the library uses (AmExecutor.Wrapper.executor),
            // and the drain that follows sits between it and the history and dump reads.
            new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
            TestSupport.drain();
            for (PushHistoryRecord record : monitor.getPushHistory()) {
                System.out.println("Push history: " + record);
            }
            System.out.println("The backend holds:\n" + backend.dump());

            PushExample.run(context, backend);
            ScreensExample.run(context, backend);
            // ReactStoryExample needs only the context; it makes no calls to the backend.
            ReactStoryExample.run(context);
        } finally {
            backend.stop();
        }
    }
}
