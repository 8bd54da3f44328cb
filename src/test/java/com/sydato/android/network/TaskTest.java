/*
 * Checks the threading rules of Task and PicassoCacheTarget under Robolectric. Work posted to the
 * main looper only runs when the test idles it. Each test therefore starts the work and then calls
 * await, which idles the main looper and waits briefly on a latch, again and again, until a
 * callback counts the latch down or five seconds pass. The assertions require Task to call
 * onPreExecute on the thread that queued it, execute on another thread, and onPostExecute back on
 * the main thread. A task cancelled while running reports through onCancelled and never posts a
 * result.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sydato.android.ui.picasso.PicassoCacheTarget;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * The main looper's thread is also the test thread here, as the first assertion on
     * onPreExecute shows; callback threads are compared to it by identity.
     */
    private final Thread main = Looper.getMainLooper().getThread();

    @Test
    public void executesOffTheMainThreadAndPostsOnIt() throws Exception {
        // Slots 0, 1 and 2 record the threads of pre-execute, execute and post-execute.
        final Thread[] threads = new Thread[3];
        final CountDownLatch posted = new CountDownLatch(1);
        Task<String> task = new Task<String>() {
            @Override
            protected void onPreExecute() {
                threads[0] = Thread.currentThread();
            }

            @Override
            protected String execute() {
                threads[1] = Thread.currentThread();
                return "done";
            }

            @Override
            protected void onPostExecute() {
                threads[2] = Thread.currentThread();
                // getResult must already hold what execute returned when onPostExecute runs.
                assertEquals("done", getResult());
                posted.countDown();
            }
        };
        task.queue();
        await(posted);

        assertSame(main, threads[0]);
        assertNotSame(main, threads[1]);
        assertSame(main, threads[2]);
    }

    @Test
    public void cancelledTaskNeverPosts() throws Exception {
        // started lets the test cancel only once execute is running, and proceed holds execute
        // back until after the cancel.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch proceed = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final boolean[] postedResult = {false};
        Task<String> task = new Task<String>() {
            @Override
            protected String execute() throws Cancelled {
                started.countDown();
                try {
                    // The wait is bounded, so a cancel that does nothing cannot hang the test. An
                    // interrupt ends the wait early and becomes Cancelled.
                    proceed.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new Cancelled();
                }
                // Reached after proceed opens. The task is cancelled by then, so this check must
                // stop execute before "late" is returned.
                ensureNotCancelled();
                return "late";
            }

            @Override
            protected void onPostExecute() {
                postedResult[0] = true;
            }

            @Override
            protected void onCancelled() {
                cancelled.countDown();
            }
        };
        task.queue();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Order matters: cancel first, then release the worker, so execute always reaches the
        // check with the task already cancelled.
        task.cancel();
        proceed.countDown();
        await(cancelled);

        // onCancelled has run (its latch opened), and onPostExecute has not.
        assertFalse(postedResult[0]);
    }

    @Test
    public void picassoCacheTargetWritesTheBitmapAndReportsOnTheMainThread() throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        final AtomicReference<File> file = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        PicassoCacheTarget target = new PicassoCacheTarget(RuntimeEnvironment.getApplication(), "task_test.png",
                new PicassoCacheTarget.PicassoCacheListener() {
                    @Override
                    public void onFinished(Bitmap cachedBitmap, File cached) {
                        thread.set(Thread.currentThread());
                        file.set(cached);
                        finished.countDown();
                    }
                });

        // Called straight from the test with a 4x4 bitmap marked as coming from memory, so no
        // network load is involved.
        target.onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.MEMORY);
        await(finished);

        assertSame(main, thread.get());
        // A non-empty file shows the bitmap was encoded and written before onFinished reported it.
        assertTrue(file.get().length() > 0);
    }

    /** Runs the main looper until the latch opens, as the worker posts to it. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // Five-second deadline in wall-clock time.
        long end = System.currentTimeMillis() + 5000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            // Runs any callbacks the worker has posted to the main looper, since nothing else
            // drives that looper in a test.
            shadowOf(Looper.getMainLooper()).idle();
            // A short wait on the latch gives the worker time to run without a busy spin.
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        // A last idle drains callbacks posted just before the latch opened or the deadline passed.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with "timed out" if the latch never reached zero.
        assertEquals("timed out", 0, latch.getCount());
    }
}
