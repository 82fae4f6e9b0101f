/*
 * Shows and hides the soft keyboard through InputMethodManager, using a view's window token. It
 * also watches layouts to infer whether the keyboard is open, by comparing the root view height
 * with the visible window frame. The result is kept in the static isKeyBoardShow, and the
 * listeners hide the tab bar and the fragment's emotion panel while the keyboard is up.
 */
package utils.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import linktop.bw.fragment.InteractiveFragment;

/**
 * 
 * 软键盘管理
 */
public class KeyBoardUtils {
	/**
	 * Shared by both listener variants; whichever listener ran last sets its value.
	 */
	public static boolean isKeyBoardShow = false;

	public static void showKeybord(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		// Acts only when the input method is not active and a focused view with a window token
		// exists.
		if (!imm.isActive() && view != null) {
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				imm.showSoftInputFromInputMethod(windowToken,
						InputMethodManager.HIDE_NOT_ALWAYS);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}

	public static void hideKeybord(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		// Needs a focused view; with no focus, nothing is hidden.
		if (imm.isActive() && view != null) {
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Uses the given view's token whatever has focus, so it also works when getCurrentFocus()
	 * would be null.
	 */
	public static void hideKeybord(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 根据软键盘的弹出与收起调整键盘背景区域的高度及标签栏的显示
	 */
	public static void changeInputViewPosition(final View viewMain,
			final View viewBgKeyboard, final View tabs,
			final InteractiveFragment fragment, final int tabBarHeight) {
		// A new listener is added on each call and never removed, so calling this twice makes each
		// layout run two handlers.
		viewMain.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Starts at 0, so the first layout with any nonzero difference counts as a
					// change.
					int heightDifference = 0;

					@Override
					public void onGlobalLayout() {
						// 当viewMain发生layout过程时就会回调
						Rect r = new Rect();
						// r获取viewMain每一次layout后的可见区域
						viewMain.getWindowVisibleDisplayFrame(r);
						int screenHeight = viewMain.getRootView().getHeight();
						// For example, a root of 1920 with a visible frame from 72 to 1920 gives a
						// difference of 72 (status bar only).
						int _heightDifference = screenHeight - (r.bottom - r.top);
						// 比较每次layout后r前后大小，若有不同则键盘状态发生变化
						if (heightDifference != _heightDifference) {
							final ViewGroup.LayoutParams params = viewBgKeyboard
									.getLayoutParams();

							// The whole difference minus the tab bar. For example, a difference
							// of 800 with a 100 tab bar gives 700, which counts as shown. On close
							// the difference shrinks, so it falls below 200.
							int height = _heightDifference - tabBarHeight;
							LogUtils.wtf("height:" + height, "heightDifference:"
									+ _heightDifference
									+ " this.heightDifference:"
									+ heightDifference + " tabBarHeight:"
									+ tabBarHeight);
							// The 200-pixel threshold is applied after the tab bar height has been
							// subtracted.
							if (height < 200) {
								isKeyBoardShow = false;
							}else{
								isKeyBoardShow = true;
							}
							// 键盘弹出时隐藏标签栏
							if (tabs != null) {
								if (isKeyBoardShow) {
									tabs.setVisibility(View.GONE);
									if (fragment!=null) {
										fragment.hideEmotionView();
									}
								} else {
									tabs.setVisibility(View.VISIBLE);
								}
							}
							// The keyboard background is resized only while it is visible; a
							// hidden background keeps its old size.
							if (viewBgKeyboard.getVisibility() == View.VISIBLE) {
								params.height = height;
								params.width = ViewGroup.LayoutParams.MATCH_PARENT;
								viewBgKeyboard.setLayoutParams(params);
							}
							// Remembered so that later layouts with the same difference are
							// ignored.
							heightDifference = _heightDifference;
						}
					}
				});
	}
	
	/**
	 * 根据软键盘的弹出与收起调整标签栏的显示
	 */
	public static void changeInputViewPosition(final View viewMain,final View tabs,
			final InteractiveFragment fragment) {
				viewMain.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							// Defaults to 0, so the first layout with any nonzero difference
							// counts as a change.
							private int heightDifference;

							@Override
							public void onGlobalLayout() {
								// 当viewMain发生layout过程时就会回调
								Rect r = new Rect();
								// r获取viewMain每一次layout后的可见区域
								viewMain.getWindowVisibleDisplayFrame(r);
								int screenHeight = viewMain.getRootView().getHeight();
								int _heightDifference = screenHeight - (r.bottom - r.top);
								// 比较每次layout后r前后大小，若有不同则键盘状态发生变化
								if (heightDifference != _heightDifference) {

									// Unlike the other listener, this subtracts no tab bar
									// height.
									if (_heightDifference < 200) {
										isKeyBoardShow = false;
									}else{
										isKeyBoardShow = true;
									}
									// 键盘弹出时隐藏标签栏
									if (tabs != null) {
										if (isKeyBoardShow) {
											tabs.setVisibility(View.GONE);
											if (fragment!=null) {
												fragment.hideEmotionView();
											}
										} else {
											tabs.setVisibility(View.VISIBLE);
										}
									}
									heightDifference = _heightDifference;
								}
							}
						});
			}

}
