/*
 * Offers a bottom menu to take a photo or pick one from the gallery, then sends the chosen image
 * through a square 200x200 crop and shows the result. The three request codes form a chain: camera
 * and gallery results go to crop, and the crop result becomes the bitmap. Results come back
 * through the activity's onActivityResult, which has to pass them to onImageResult. setShowView
 * must be called before a result arrives, and setShowLocation before setLayout.
 */
package linktop.bw.uis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import utils.common.Config;
import utils.common.PathUtils;
import utils.nets.EventHandlingPoolUtils;

/**
 * 头像选择: 底部弹出框(拍照 / 从相册选择)，取得的图片裁成正方形后显示在showView上。
 * 请求由activity发出，它的onActivityResult把RESULT_OK的结果交给onImageResult。
 */
public class HeadImagePopWin {

	/**
	 * Passed to the activity's startActivityForResult, so these codes share the activity's request
	 * code space.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	private final Activity activity;
	/** 相机照片写到这个文件，和广场页拍照用的是同一个 */
	private final Uri tempUri = Uri.fromFile(new File(Config.imageTempPath, "temp.jpg"));
	private View showLocation;
	private ImageView showView;
	private Bitmap bitmap;

	public HeadImagePopWin(Activity activity) {
		this.activity = activity;
	}

	public void setShowLocation(View showLocation) {
		this.showLocation = showLocation;
	}

	public void setShowView(ImageView showView) {
		this.showView = showView;
	}

	/** 弹出 拍照 / 从相册选择 */
	public void setLayout() {
		final BottomWindow window = new BottomWindow(activity);
		window.setOneItem("拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates the temp directory so the camera app can write the photo into it.
				new File(Config.imageTempPath).mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the photo is written to tempUri, which is why the
				// REQUEST_CAMERA case ignores the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				activity.startActivityForResult(intent, REQUEST_CAMERA);
				window.dismiss();
			}
		});
		window.setTwoItem("从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, REQUEST_GALLERY);
				window.dismiss();
			}
		});
		window.show(showLocation, 0);
	}

	/** 拍照或选图的结果先去裁剪，裁剪的结果就是头像；其他请求码不处理 */
	public void onImageResult(int requestCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			crop(tempUri);
			break;
		case REQUEST_GALLERY:
			// The gallery returns the URI of the picked image as the Intent data.
			crop(data.getData());
			break;
		case REQUEST_CROP:
			// With return-data set to true, the crop activity puts the cropped bitmap in the
			// "data" extra.
			setBitmap((Bitmap) data.getParcelableExtra("data"));
			break;
		}
	}

	private void crop(Uri uri) {
		// A non-public crop action; resolveActivity below checks whether any app handles it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// A 1:1 aspect with a 200x200 output gives a square avatar.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		// Checked first, because startActivityForResult throws ActivityNotFoundException when no
		// app handles the action.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(intent, REQUEST_CROP);
		} else {
			// 没有裁剪程序时用缩小的原图
			byte[] image = EventHandlingPoolUtils.newInstance().getimage(PathUtils.getPath(activity, uri));
			// Falls back to reading the file at the URI's path and decoding its bytes; a null read
			// leaves the bitmap null.
			setBitmap(image == null ? null : EventHandlingPoolUtils.newInstance().parseByteArray(image));
		}
	}

	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap is still stored, so getBitmap returns null, but the image already shown is
		// left as it was.
		if (bitmap != null) {
			showView.setImageBitmap(bitmap);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
