/*
 * Wires reads, writes and API creation together. The constructor builds an APIFactory bound to
 * this client, a ReadEngine and a WriteEngine. API objects from newAPI pass their Read and Write
 * calls back through the package-private execute and listen methods, which hand them to the
 * engines. newDefault supplies Android defaults: disk storage under the cache directory, a
 * background thread pool for network work, and callbacks delivered on the main thread. start may
 * be called once and asks the WriteEngine to execute in-progress writes.
 */
package com.sydato.mobileclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.google.gson.Gson;
import com.sydato.network.AndroidNetwork;
import com.sydato.network.Network;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit.BaseUrl;
import retrofit.Converter;

public class MobileClient {

	/**
	 * Each disk store is kept between 5 MiB and 50 MiB.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

	private boolean started = false;

	private final APIFactory apiFactory;
	private final ReadEngine readEngine;
	private final WriteEngine writeEngine;

	public static MobileClient newDefault(Context context, OkHttpClient httpClient, Converter.Factory converterFactory, final String baseURL) {
		File rootDirectory = context.getCacheDir();
		File readStorageDirectory = new File(rootDirectory, "read-storage");
		File writeStorageDirectory = new File(rootDirectory, "write-storage");

		// Each store gets 1% of its volume's size, clamped by calculateDiskCacheSize.
		long readStorageSize = calculateDiskCacheSize(readStorageDirectory, 0.01f);
		long writeStorageSize = calculateDiskCacheSize(writeStorageDirectory, 0.01f);
		// Each disk store gets its own single-thread executor, so its queued disk writes run one
		// at a time in the order they were submitted.
		return new MobileClient(new Clock() {
			@Override
			public long now() {
				return System.currentTimeMillis();
			}
		}, new DiskReadStorage(readStorageDirectory, readStorageSize, Executors.newSingleThreadExecutor()), new DiskWriteStorage(writeStorageDirectory, new Gson(), writeStorageSize, Executors.newSingleThreadExecutor()), new AndroidNetwork(context), httpClient, converterFactory, new BaseUrl() {
			@Override
			public HttpUrl url() {
				// Parsed again on every call; HttpUrl.parse returns null for a malformed URL.
				return HttpUrl.parse(baseURL);
			}
		}, Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable runnable) {
				return new Thread(new Runnable() {
					@Override
					public void run() {
						// Lowers the priority so network threads compete less with the UI thread.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						runnable.run();
					}
				}, "MobileClient-Idle");
			}
		}), new Executor() {
			private final Handler handler = new Handler(Looper.getMainLooper());
			@Override
			public void execute(Runnable command) {
				// When already on the main thread the command runs at once instead of being
				// posted, so the callback is not delayed by a loop turn.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					command.run();
				} else {
					handler.post(command);
				}
			}
		});
	}

	private static long calculateDiskCacheSize(File dir, float percentageOfAvilableSpace) {
		// Starts at the minimum, so a path that StatFs rejects with IllegalArgumentException, such
		// as a directory not yet created, falls back to 5 MiB.
		long size = MIN_DISK_CACHE_SIZE;
		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			// The total size of the volume (block count times block size), not its free space.
			long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
			// Example: a 32 GiB volume at 0.01 gives about 344 MB, which is cut to 50 MiB; a 200
			// MiB volume gives 2 MiB, which is raised to 5 MiB.
			size = (long) (available * percentageOfAvilableSpace);
		} catch (IllegalArgumentException e) {
		}
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
	}

	public MobileClient(
			Clock clock,
			ReadStorage readStorage, WriteStorage writeStorage,
			Network network,
			OkHttpClient client,
			Converter.Factory converterFactory,
			BaseUrl baseUrl,
			Executor networkExecutor, Executor callbackExecutor
	) {
		// Built before the WriteEngine, which receives it.
		this.apiFactory = new APIFactory(this, converterFactory, baseUrl);
		this.readEngine = new ReadEngine(clock, readStorage, network, client, networkExecutor, callbackExecutor);
		this.writeEngine = new WriteEngine(clock, apiFactory, writeStorage, network, client, networkExecutor, callbackExecutor);
	}

	public <T> T newAPI(Class<T> api) {
		return apiFactory.newAPI(api);
	}

	public void setRetryLimit(int retryLimit) {
		writeEngine.setRetryLimit(retryLimit);
	}

	public void start() {
		// A second call throws, so in-progress writes are started only once.
		if (started) {
			throw new IllegalStateException("Already started");
		}
		started = true;
		writeEngine.executeInProgress();
	}

	public void resendWrite(String id) {
		writeEngine.resend(id);
	}

	public void cancelWrite(String id) {
		writeEngine.cancel(id);
	}

	void execute(Read<?> read, ReadListener listener) {
		readEngine.execute(read, listener);
	}

	String execute(Write<?> write) {
		// The returned id is the handle that resendWrite and cancelWrite take.
		String id = randomID();
		writeEngine.execute(id, write);

		return id;
	}

	void listen(Write<?> write, Matcher matcher, WriteListener listener) {
		writeEngine.listen(write, matcher, listener);
	}

	/**
	 * @return randomized ID string
	 */
	protected String randomID(){
		// MD5 of a time-based push id, giving a 32-character hex string.
		return com.squareup.okhttp.internal.Util.md5Hex(PushIdGenerator.generatePushChildName(System.currentTimeMillis()));
	}
}
