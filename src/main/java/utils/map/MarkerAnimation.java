package utils.map;

import android.animation.ValueAnimator;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Moves a marker to a new position over 3 s. The app needs API 14, so the GB and HC entries take
 * the same ValueAnimator path as ICS.
 */
public class MarkerAnimation {

	public static void animateMarkerToGB(Marker marker, LatLng finalPosition, LatLngInterpolator latLngInterpolator) {
		animateMarkerToICS(marker, finalPosition, latLngInterpolator);
	}

	public static void animateMarkerToHC(Marker marker, LatLng finalPosition, LatLngInterpolator latLngInterpolator) {
		animateMarkerToICS(marker, finalPosition, latLngInterpolator);
	}

	public static void animateMarkerToICS(final Marker marker, final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator) {
		final LatLng startPosition = marker.getPosition();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				marker.setPosition(latLngInterpolator.interpolate(animation.getAnimatedFraction(),
						startPosition, finalPosition));
			}
		});
		animator.setDuration(3000);
		animator.start();
	}
}
