/*
 * Callback for binding a device either by scanned QR code or by an ID and type.
 */
package utils.interfaces;

public interface OnBindListener {
	
	public void onBindByQRcode();
	
	public void onBindByID(String id, String type);

}
