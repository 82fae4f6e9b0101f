/*
 * Shows a full-screen translucent overlay, added straight to the WindowManager on top of the host
 * activity, that steps the user through guide panels one tap at a time. The constructor inflates
 * the overlay and, by guide type, wires either seven app-guide panels or one QR panel to this
 * click listener. Callers attach it with show(), reveal a first panel with startGuide, startStepMy
 * or startStepQrIntro, and detach it with cancel(). Each tap in onClick hides the current panel,
 * drives the host activity (menu, tab, scroll or bottom window) and may reveal the next panel,
 * sometimes after a delay.
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.example.kidproject.R;

import linktop.bw.activity.DeviceInfosActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SubSquarePageActivity;

public class GuiderWindow implements View.OnClickListener {


    /**
     * Host activity; mainAc holds the same object cast to MainActivity, set only when the host is
     * one, and steps two, three, five and six and the blur helper call through it.
     */
    private AppCompatActivity mActivity;
    /**
     * 0代表是app使用引导，1代表是二维码引导
     */
    public static final int TYPE_APP = 0;
    /**
     * A type other than TYPE_APP or TYPE_QR inflates the overlay but wires no panel at all.
     */
    public static final int TYPE_QR = 1;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams params;
    private View mView;

    private boolean isShowing;
    private MainActivity mainAc;

    public GuiderWindow(AppCompatActivity activity, int guideType) {
        mActivity = activity;
        if (activity instanceof MainActivity) {
            mainAc = (MainActivity) activity;
        }
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Not focusable, so focus and key events stay with the activity window; because the window
        // fills the screen, touches still land on the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // Translucent format lets the activity show through transparent parts of the panels.
        params.format = PixelFormat.TRANSLUCENT;
        // Both dimensions MATCH_PARENT, so the overlay covers the whole screen and takes every
        // tap.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        initUpView(guideType);
    }

    @SuppressLint("InflateParams")
    private void initUpView(int guideType) {
        // Inflated without a parent because the view becomes a window root in show(), which sizes
        // it from params rather than from layout attributes.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.layout_window_guider, null);
        // Only the chosen type's panels are looked up; the other type's fields stay null, so
        // startGuide and startStepMy belong to TYPE_APP and startStepQrIntro to TYPE_QR.
        if (guideType == TYPE_APP) {
            llGuider01 = (LinearLayout) mView.findViewById(R.id.ll_guide_01);
            llGuider02 = (LinearLayout) mView.findViewById(R.id.ll_guide_02);
            llGuider03 = (LinearLayout) mView.findViewById(R.id.ll_guide_03);
            llGuider04 = (LinearLayout) mView.findViewById(R.id.ll_guide_04);
            llGuider05 = (LinearLayout) mView.findViewById(R.id.ll_guide_05);
            llGuider06 = (LinearLayout) mView.findViewById(R.id.ll_guide_06);
            llGuider07 = (LinearLayout) mView.findViewById(R.id.ll_guide_07);
            llGuider01.setOnClickListener(this);
            llGuider02.setOnClickListener(this);
            llGuider03.setOnClickListener(this);
            llGuider04.setOnClickListener(this);
            llGuider05.setOnClickListener(this);
            llGuider06.setOnClickListener(this);
            llGuider07.setOnClickListener(this);
        } else if (guideType == TYPE_QR) {
            llGuiderQR = (LinearLayout) mView.findViewById(R.id.ll_guide_qr);
            llGuiderQR.setOnClickListener(this);
        }
    }

    /**
     * Returns this for chaining, e.g. new GuiderWindow(act, TYPE_APP).show().startGuide(); the
     * WindowManager rejects adding the same view twice, so pair each show with a cancel.
     */
    public GuiderWindow show() {
        isShowing = true;
        mWindowManager.addView(mView, params);
        return this;
    }

    /**
     * Starts the app tour at panel one; every later panel is revealed by a tap routed through
     * onClick.
     */
    public void startGuide() {
        showView(llGuider01);
    }

    public void cancel() {
        isShowing = false;
        mWindowManager.removeView(mView);
    }

    public boolean isShowing() {
        return isShowing;
    }






    private LinearLayout llGuider01;
    private LinearLayout llGuider02;
    private LinearLayout llGuider03;
    private LinearLayout llGuider04;
    private LinearLayout llGuider05;
    private LinearLayout llGuider06;
    private LinearLayout llGuider07;

    @Override
    public void onClick(final View v) {
        // Each panel is its own tap target, so tapping the visible panel advances the tour; ids of
        // panels not wired in initUpView never reach here.
        switch (v.getId()) {
            case R.id.ll_guide_01:
                step1();
                break;
            case R.id.ll_guide_02:
                step2();
                break;
            case R.id.ll_guide_03:
                step3();
                break;
            case R.id.ll_guide_04:
                step4();
                break;
            case R.id.ll_guide_05:
                step5();
                break;
            case R.id.ll_guide_06:
                step6();
                break;
            case R.id.ll_guide_07:
                step7();
                break;
            case R.id.ll_guide_qr:
                stepGuideQr();
                break;
            default:
                break;
        }
    }

    /**
     * First step only swaps panels and touches nothing in the host.
     */
    private void step1() {
        hideView(llGuider01);
        showView(llGuider02);
    }

    private void step2() {
        hideView(llGuider02);
        mainAc.openItemsMenu();
        // Panel three appears 120 ms after openItemsMenu, so it shows once the menu has begun
        // opening; the runnable runs on the UI thread.
        llGuider03.postDelayed(new Runnable() {
            @Override
            public void run() {
                showView(llGuider03);
            }
        }, 120);
    }

    /**
     * Mirrors step two: closes the menu, then shows panel four after the same 120 ms.
     */
    private void step3() {
        hideView(llGuider03);
        mainAc.closeItemsMenu();
        llGuider04.postDelayed(new Runnable() {
            @Override
            public void run() {
                showView(llGuider04);
            }
        }, 120);
    }

    private void step4() {
        hideView(llGuider04);
        showView(llGuider05);
    }

    /**
     * Scrolls the square list to the top and switches to tab index 2, then waits a longer 500 ms
     * before panel six.
     */
    private void step5() {
        hideView(llGuider05);
        mainAc.squareScrollToTop();
        mainAc.changeCurrentTab(2);
        llGuider06.postDelayed(new Runnable() {
            @Override
            public void run() {
                showView(llGuider06);
            }
        }, 500);
    }

    /**
     * Hands control to guideToMyUrl; this window reveals no further panel here, and panel seven is
     * shown only through startStepMy.
     */
    private void step6() {
        hideView(llGuider06);
        mainAc.guideToMyUrl();
    }

    /**
     * Acts only when the host is SubSquarePageActivity, delegating to its hideGuideWindow; in any
     * other host the tap does nothing.
     */
    private void step7() {
        if (mActivity instanceof SubSquarePageActivity) {
            SubSquarePageActivity subAc = (SubSquarePageActivity) mActivity;
            subAc.hideGuideWindow();
        }
    }

    /**
     * Acts only in DeviceInfosActivity; the overlay is detached first so it is gone before the
     * bottom window is asked to appear.
     */
    private void stepGuideQr() {
        if (mActivity instanceof DeviceInfosActivity) {
            cancel();
            DeviceInfosActivity act = (DeviceInfosActivity) mActivity;
            act.showBottomWindow();
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden panel takes no layout space and receives no clicks.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }



    /**
     * 以下，为个人页面及二维码引导
     */

    private LinearLayout llGuiderQR;

    public void startStepMy() {
        showView(llGuider07);
    }

    public void startStepQrIntro() {
        showView(llGuiderQR);
    }

    /**
     * 对View进行模拟背后高斯模糊。
     * @param bkg 需要进行模糊的图片
     * @param view 目标View
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so 20 is near its strongest setting.
        float radius = 20;

        // Sized to the view's measured size, so the view must be measured first; a zero width or
        // height makes createBitmap throw.
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        // Shifts the canvas so the slice of bkg behind the view lands at the bitmap origin; e.g. a
        // view at left 30, top 100 gets bkg pixel (30,100) at (0,0).
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);
        // A RenderScript context is created per call from mainAc and destroyed after the result is
        // copied back.
        RenderScript rs = RenderScript.create(mainAc);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        // The blur reads and writes the same allocation, and copyTo then pulls the blurred pixels
        // back into overlay.
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);

        // setBackground needs API 16, which is why the method suppresses NewApi.
        view.setBackground(new BitmapDrawable(mainAc.getResources(), overlay));
        rs.destroy();
    }
}
