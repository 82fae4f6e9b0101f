package utils.interfaces;

/**
 * Result of DownloadFileRunnable: the saved file's path, or a message on failure.
 */
public interface DownloadFileListener {
	void isSucuss(String path);

	void isfail(String msg);
}
