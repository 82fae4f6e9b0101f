package utils.cmd;

import java.util.HashMap;

import utils.objects.LocBean;

/**
 * The commands that wait for the watch's answer, by token. The push controllers hand each answer to
 * the command that waits on its token.
 */
public class CmdWatcherFirst {
	private static final CmdWatcherFirst instance = new CmdWatcherFirst();
	private final HashMap<String, CmdWatchedFirst> watched = new HashMap<String, CmdWatchedFirst>();

	public static CmdWatcherFirst Instance() {
		return instance;
	}

	synchronized void add(String token, CmdWatchedFirst cmd) {
		watched.put(token, cmd);
	}

	synchronized void remove(String token) {
		watched.remove(token);
	}

	public synchronized CmdWatchedFirst getItem(String token) {
		return watched.get(token);
	}

	/**
	 * success with filePath: a recording and where it was made; success without: a location;
	 * otherwise the watch's report for token could not be read.
	 */
	public void notifyWatched(String token, LocBean bean, String filePath, boolean success) {
		CmdWatchedFirst cmd = getItem(token);
		if (cmd != null) {
			cmd.update(bean, filePath, success);
		}
	}
}
