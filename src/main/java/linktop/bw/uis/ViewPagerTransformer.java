/*
 * Builds two page transformers for ViewPager. position is the page's offset from the current page
 * in page widths: 0 is centred, -1 fully left and 1 fully right.
 */
package linktop.bw.uis;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager翻页动画
 */
public class ViewPagerTransformer {

	/** 纵深效果: 左页正常滑出，右页淡入并由小变大 */
	public ViewPager.PageTransformer getDepthPageTransformer() {
		return new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Pages at or left of centre, and off-screen pages, keep their normal size; pages
				// at or beyond ±1 are hidden.
				if (position <= 0 || position >= 1) {
					page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
					page.setTranslationX(0);
					page.setScaleX(1);
					page.setScaleY(1);
				} else {
					// Between 0 and 1: at position 0.5 the page is at scale 0.875 and alpha 0.5,
					// and it is shifted left by half its width, which cancels the pager's offset
					// so the page stays in place.
					float scale = 0.75f + 0.25f * (1 - position);
					page.setAlpha(1 - position);
					page.setTranslationX(page.getWidth() * -position);
					page.setScaleX(scale);
					page.setScaleY(scale);
				}
			}
		};
	}

	/** 向下旋转: 以页面底边中点为轴转动 */
	public ViewPager.PageTransformer getRotateDownPageTransformer() {
		return new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setPivotX(page.getWidth() * 0.5f);
				page.setPivotY(page.getHeight());
				// At position 1 the page is rotated -15 degrees, and at -1 it is rotated 15
				// degrees.
				page.setRotation(-15f * position);
			}
		};
	}
}
