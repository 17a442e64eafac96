package raft.jumpy;

/**
 * Very simple progress listener.
 */
public interface ProgressListener {

	/**
	 * Callbacks around a progressing task.
	 */
	public void onStart();

	public void onProgress(final int completed);

	public void onFinish();

	public void onError(final int progress);

	/** The purchase of the full game completed. */
	public void onPurchaseCompleted();
}
