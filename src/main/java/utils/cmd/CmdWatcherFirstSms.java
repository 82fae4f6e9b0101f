package utils.cmd;

/**
 * The same registry for the commands sent by text message (CmdWatchedFirstSms).
 */
public class CmdWatcherFirstSms extends CmdWatcherFirst {
	private static final CmdWatcherFirstSms instance = new CmdWatcherFirstSms();

	public static CmdWatcherFirstSms Instance() {
		return instance;
	}
}
