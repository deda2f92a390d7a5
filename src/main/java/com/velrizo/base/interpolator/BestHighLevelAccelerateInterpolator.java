/*
 * Accelerate interpolator fixed at factor 5, so progress follows t to the power 10.
 */
package com.velrizo.base.interpolator;

import android.view.animation.AccelerateInterpolator;

public class BestHighLevelAccelerateInterpolator extends AccelerateInterpolator {
	public BestHighLevelAccelerateInterpolator() {
		super(5.0f);
	}
}
