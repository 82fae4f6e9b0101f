package utils.cmd;

/**
 * Tells the command waiting on a token that the watch has answered it, so it stops polling; the
 * answer itself comes through CmdWatcherFirst / CmdWatcherFirstSms.
 */
public class CmdWatcherSecond {
	private static final CmdWatcherSecond instance = new CmdWatcherSecond();

	public static CmdWatcherSecond Instance() {
		return instance;
	}

	public void notifyWatched(String token) {
		CmdWatchedFirst cmd = CmdWatcherFirst.Instance().getItem(token);
		if (cmd == null) {
			cmd = CmdWatcherFirstSms.Instance().getItem(token);
		}
		if (cmd != null) {
			cmd.answered();
		}
	}
}
