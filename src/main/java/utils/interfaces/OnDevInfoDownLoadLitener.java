/*
 * Callback signalling that downloading device info has finished.
 */
package utils.interfaces;

public interface OnDevInfoDownLoadLitener {
	
	public void  downLoadDevInfoDone();

}
