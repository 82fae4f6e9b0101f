/*
 * Shows the current watch's ID, SIM number and QR code image, and lets the user share that code to
 * WeChat or save it to the gallery. onCreate looks up the device for BearApplication.deviceId in
 * DevListUtil's map. A QR string already cached on that Device is rendered at once; otherwise a
 * DownloadQRCodeRunnable runs on the event pool and reports back through getDownLoadQRCode, which
 * stores the code on the Device and uploads it. Each rendered QR reads a per-account preference to
 * decide whether to pop a guide window. Tapping the image opens a BottomWindow whose two items
 * share the image or save mQrBimap.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.GuiderWindow;
import linktop.bw.uis.ToastUtil;

import utils.common.BarcodeImage;
import utils.common.DevListUtil;
import utils.common.SDCardUtils;
import utils.common.SPUtils;
import utils.common.ShareUtil;
import utils.common.TextSpanUtls;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.objects.Device;

public class DeviceInfosActivity extends BaseActivity implements DownloadQRCodeRunnable.onGetDownLoadQRCode,
		View.OnClickListener
{

	/**
	 * Entry from DevListUtil's map for the current device id; if it is absent, initInfo fills
	 * nothing and no QR is loaded.
	 */
	private Device deivce;

	private ImageView ivQr;

	private TextView tvTitleInfo;

	private TextView tvPid;

	private TextView tvSimName;

	private TextView tvSimCode;

	private ProgressBar progress;

	private Handler handler;

	/**
	 * Loaded from the "guide_qr_<account number>" preference each time a QR is rendered;
	 * showBottomWindow writes that preference false when this is true.
	 */
	private boolean needShowGuide;

	private GuiderWindow mGuiderWindow;

	private Bitmap mQrBimap;

	/**
	 * Set in onDestroy so checkshowGuide does not post a guide window after teardown, for example
	 * when a download finishes late.
	 */
	private boolean destroyed;

    protected ShareUtil mShareUtil;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_device_infos);
		initTitleBar();
		initView();
		initInfo();
        initShare();
	}


    private void initShare(){
        // Created lazily so the share item's click handler can call this again without building a
        // second instance.
        if (null == mShareUtil) {

            mShareUtil = ShareUtil.getInstance(this);
            mShareUtil.setWechatShareStyle(false);


        }
    }

	private void initTitleBar()
	{
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.watch_barcode), null);

	}

	private void initView()
	{
		ivQr = (ImageView) findViewById(R.id.barcode_image);
		progress = (ProgressBar) findViewById(R.id.pb_progress);
		tvTitleInfo = (TextView) findViewById(R.id.tv_title_info);
		tvPid = (TextView) findViewById(R.id.tv_pid);
		tvSimName = (TextView) findViewById(R.id.tv_sim_name);
		tvSimCode = (TextView) findViewById(R.id.tv_sim_code);
		ivQr.setOnClickListener(this);

	}

	private void initInfo()
	{
		String currPid = BearApplication.deviceId;
		HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
		deivce = deviceMap.get(currPid);
		if (deivce != null)
		{

			String nameOfKid = deivce.getNameOfKid();
			tvPid.setText(currPid);
			if (TextUtils.isEmpty(nameOfKid))
				nameOfKid = getString(R.string.name_of_kid_default);

			String str = String.format(getString(R.string.watch_barcode_note), nameOfKid);
			SpannableStringBuilder spanString = TextSpanUtls.getSpanString(str, nameOfKid, 0, 16,
					tvTitleInfo.getTextColors().getDefaultColor());
			tvTitleInfo.setText(spanString);
			String qrCode = deivce.getQrCode();
			// Only a null cached code triggers a network download; the progress bar stays visible
			// until the callback hides it.
			if (qrCode != null)
			{
				setQRBtmap(qrCode);
			} else
			{
				showView(progress);
				DownloadQRCodeRunnable runnable = new DownloadQRCodeRunnable(this, currPid);
				runnable.setOnGetDownLoadQRCode(this);
				EventHandlingPoolUtils.newInstance().execute(runnable);
			}

			String currSimcode = BearApplication.simCode;
			// The SIM label and number are only revealed when a sim code is present.
			if (!"".equals(currSimcode))
			{
				showView(tvSimName);
				showView(tvSimCode);
				tvSimCode.setText(currSimcode);
			}
		}

	}

	private void setQRBtmap(String qrCode)
	{
		mQrBimap = BarcodeImage.bitmap(this, qrCode);
		ivQr.setImageBitmap(mQrBimap);
		checkshowGuide();
	}

	@Override
	public void getDownLoadQRCode(final int status, final String QRCode)
	{
		// The runnable calls this from a pool thread, so every view change is posted to the UI
		// thread.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				hideView(progress);
				// Status 200 renders and caches the code, then uploads the updated device. Status
				// -1, status 503 and any other status each show their own toast, with no retry.
				if (status == 200)
				{
					setQRBtmap(QRCode);
					deivce.setQrCode(QRCode);

					EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext, deivce, null));

				} else if (status == -1)
				{
					ToastUtil.show(getBaseContext(),
							"\u7f51\u7edc\u65ad\u5f00\u4e86,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
				} else if (status == 503)
				{
					ToastUtil.show(getBaseContext(),
							"\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				} else
				{

					ToastUtil.show(getBaseContext(), "\u670d\u52a1\u5668\u5f02\u5e38");
				}
			}
		});

	}

	/**
	 * Writes the bitmap to external storage and adds it to the media gallery.
	 */
	private void saveImageToGallery(Bitmap bmp)
	{
		boolean sdCardEnable = SDCardUtils.isSDCardEnable();
		if (!sdCardEnable)
		{
			ToastUtil.show(getBaseContext(), "\u8bf7\u63d2\u5165SD\u5361\u518d\u4fdd\u5b58\u56fe\u7247");
			return;
		}
		// write the file to external storage first
		File appDir = new File(Environment.getExternalStorageDirectory(), "BonBonBear");
		if (!appDir.exists())
		{
			appDir.mkdir();
		}
		// The file is named after the device id, so saving again for the same watch overwrites the
		// earlier file.
		String fileName = BearApplication.deviceId + ".png";
		File file = new File(appDir, fileName);
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// insert the stored file into the media store
		try
		{
			// This runs even when the write above failed; a missing file then lands in the catch
			// below and shows the failure toast.
			MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
			ToastUtil.show(getBaseContext(), "\u56fe\u7247\u4fdd\u5b58\u6210\u529f");
		} catch (FileNotFoundException e)
		{
			
			ToastUtil.show(getBaseContext(), "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
			e.printStackTrace();
		}
		// ask the media scanner to pick up the file
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.barcode_image:

			showBottomWindow();

			break;
		default:
			break;
		}

	}

	public void showBottomWindow()
	{
		// Opening the menu counts as having seen the guide, so the flag is stored false and later
		// renders skip the guide.
		if (needShowGuide)
		{
			String acc = SPUtils.getAccountString(this, "_userI");
			String accNum = MiscUtil.getNumber(acc);
			SPUtils.put(this, "guide_qr_" + accNum, false);
		}
		View view_anchor = findViewById(R.id.view_anchor);
		BottomWindow qrImgWindow = new BottomWindow(this);
		qrImgWindow.setOneItem("\u53d1\u9001\u7ed9\u5fae\u4fe1\u670b\u53cb", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                initShare();
                mShareUtil.showShare(true, Wechat.NAME, ivQr, "Share_Qr");
			}
		});
		qrImgWindow.setTwoItem("\u4fdd\u5b58\u5230\u624b\u673a", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rebuilds the bitmap from the cached code when mQrBimap is null. If no code is
				// cached yet, for example while the download is pending or after it failed, the
				// tap does nothing.
				if (mQrBimap == null)
				{
					if (deivce.getQrCode() == null)
						return;
					setQRBtmap(deivce.getQrCode());
				}
				Bitmap createBitmap = Bitmap.createBitmap(mQrBimap);
				saveImageToGallery(createBitmap);
			}
		});

		// The offset passed to show is the real screen height from getDpi minus the height the
		// display reports. For example, 1920 and 1794 give 126. If getDpi fails it returns 0 and
		// the offset is negative.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		final int mHeight = getDpi() - height;
		qrImgWindow.show(view_anchor, mHeight);

	}

	private int getDpi()
	{
		int dpi = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();

		@SuppressWarnings("rawtypes")
		Class c;
		try
		{
			// getRealMetrics is called through reflection; any exception is printed and the method
			// returns 0.
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return dpi;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first dismisses a visible guide and skips super, so the activity stays open.
			// Otherwise the key gets normal handling.
			if (mGuiderWindow != null && mGuiderWindow.isShowing())
			{
				mGuiderWindow.cancel();

			} else
			{

				return super.onKeyDown(keyCode, event);
			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void checkshowGuide()
	{
		String acc = SPUtils.getAccountString(this, "_userI");
		String accNum = MiscUtil.getNumber(acc);
		needShowGuide = (Boolean) SPUtils.get(this, "guide_qr_" + accNum, true);
		if (needShowGuide && !destroyed)
		{

			// The guide is posted 360 ms later. The handler is kept so onDestroy can remove a post
			// that is still pending.
			handler = new Handler();
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					mGuiderWindow = new GuiderWindow(DeviceInfosActivity.this, 1);
					mGuiderWindow.show().startStepQrIntro();

				}
			}, 360);

		}
	}

	@Override
	protected void onDestroy()
	{
		destroyed = true;

		if (handler != null)
		{
			// Drops a pending guide post so it cannot create a window for an activity that is
			// finishing.
			handler.removeCallbacksAndMessages(null);

		}
		if (mQrBimap != null)
		{
			// Releases the QR bitmap's pixel memory as the screen is torn down.
			mQrBimap.recycle();
		}

		super.onDestroy();
	}

}
