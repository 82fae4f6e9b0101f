package utils.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 文件工具类  保存文件，删除文件
 */
public class FileUtil {

	  /**
	   * A missing file is ignored, and the result of delete is not checked.
	   */
	  public static void deleteFile ( String path )  {  
	         File file  =  new  File ( path );  
	         if  (file.exists())  
	        	 file.delete() ;  
	     }

	/**
	 * Creates parent directories as needed and overwrites any old content. IO errors are logged
	 * and swallowed; the result tells whether the content was written.
	 */
	public static boolean saveFile(String filePath, byte[] buffer) {
		boolean written = false;
		File tempFile;
		FileOutputStream outStream = null;
		try {
			tempFile = new File(filePath);
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			outStream = new FileOutputStream(tempFile);
			int len = buffer.length;
			outStream.write(buffer, 0, len);
			outStream.flush();
			written = true;
			LogUtils.e("saveFile", "filecreated " + len);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return written;
	}
}
