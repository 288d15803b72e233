package com.alvetix.iranmobileinsurance;

import android.os.Looper;

import com.alvetix.publics.Constants;

import org.robolectric.Shadows;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server (stubs/standin) as its own process, unless the setting names one
 * that runs, and points the app's addresses at it.
 */
public class StandIn {
	/**
	 * Kept static, and Start is synchronized, so every test in this JVM shares one server process.
	 */
	static Process process = null;
	/** The server's output, where it prints the SMS it would send. */
	static final File LOG = new File(System.getProperty("standin.log", "target/standin.log"));

	public static synchronized void Start() {
		String https = System.getProperty("standin.https", "https://127.0.0.1:18443");
		String http = System.getProperty("standin.http", "http://127.0.0.1:18080");
		// If something already listens on the HTTPS address, it is used and no process is started.
		if (!IsListening(https)) {
			try {
				List<String> cmd = new ArrayList<String>();
				cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
				cmd.add("-cp");
				// Surefire's test class path is taken when set, and this JVM's class path
				// otherwise, so the server class is found either way.
				cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
				cmd.add("-Dstandin.https=" + https);
				cmd.add("-Dstandin.http=" + http);
				// The server's timing settings are passed through, with the defaults shown.
				cmd.add("-Dstandin.assignAfterMs=" + System.getProperty("standin.assignAfterMs", "10000"));
				cmd.add("-Dstandin.closeAfterMs=" + System.getProperty("standin.closeAfterMs", "30000"));
				cmd.add("standin.StandInServer");
				process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(LOG).start();
				// The hook destroys the server and waits for it to exit, so it does not outlive
				// the test JVM.
				Runtime.getRuntime().addShutdownHook(new Thread(() -> { process.destroy(); process.onExit().join(); }));
				long end = System.currentTimeMillis() + 30000;
				// Polls every 100 ms for at most 30 s. If the server never listens the loop just
				// ends, and the first call fails later.
				while (!IsListening(https) && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		// The addresses are set even when an already running server is reused. Only the first tile
		// address is replaced.
		Constants.WebServiceUrl = https + "/PublicServices.svc";
		Constants.AparatVideosUrl = https + "/videos";
		Constants.WebAboutUsUrl = http + "/about";
		Constants.WebContactUsUrl = http + "/contact";
		Constants.MapTMSUrl[0] = http + "/tiles/";
	}

	/** The activation code of the last SMS the server sent to this phone. */
	public static String SmsCode(String phone) throws Exception {
		String code = null;
		// The whole log is read and the last matching line wins; the code is the text after its
		// final space. With no match the result is null.
		for (String line : java.nio.file.Files.readAllLines(LOG.toPath())) {
			if (line.startsWith("SMS to " + phone + ":")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** Registers and activates a user on the stand-in through the app's calls, and stores what ActivationActivity stores. */
	public static void Activate(android.content.Context context, String phone) throws Exception {
		// One-element arrays let the callbacks hand their results back out of the lambdas.
		final String[] ticket = new String[1];
		com.alvetix.iranmobileinsurance.model.UserInfo ui = new com.alvetix.iranmobileinsurance.model.UserInfo();
		ui.Name = "آزمون";
		ui.Phone = phone;
		com.alvetix.iranmobileinsurance.web.ProxyWebMethods.RegisterUser(context, ui, (ok, data, list, code, msg) ->
				ticket[0] = ((com.alvetix.iranmobileinsurance.model.GeneralInfo) data).Id);
		if (!WaitFor(() -> ticket[0] != null, 20000)) {
			throw new IllegalStateException("RegisterUser failed");
		}
		final boolean[] active = new boolean[1];
		com.alvetix.iranmobileinsurance.web.ProxyWebMethods.ActivateUser(context, ticket[0], SmsCode(phone), (ok, data, list, code, msg) -> active[0] = ok);
		if (!WaitFor(() -> active[0], 20000)) {
			throw new IllegalStateException("ActivateUser failed");
		}
		com.alvetix.publics.Methods.SetTicket(context, ticket[0]);
		com.alvetix.publics.Methods.SetName(context, ui.Name);
		com.alvetix.publics.Methods.SetIsActive(context, true);
	}

	static boolean IsListening(String url) {
		URI uri = URI.create(url);
		// Only a TCP connect is tried, with no TLS handshake, so any listener on the port counts.
		try (Socket s = new Socket(uri.getHost(), uri.getPort())) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Runs the main looper until no AsyncTask is left, so a page's late answer ends in this test and not in the next. */
	public static void Settle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the AsyncTask pool has no running or queued task.
		WaitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
		// A true condition with a zero timeout gives exactly one more idle pass, which delivers
		// results the tasks posted to the main looper.
		WaitFor(() -> true, 0);
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean WaitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Results that background threads post to the main looper are run here, on the calling
			// thread.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the time, so a zero timeout still makes one pass.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}
}
