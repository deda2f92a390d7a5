/*
 * Decelerate interpolator fixed at factor 5, so progress follows 1 minus (1 − t) to the power 10.
 */
package com.velrizo.base.interpolator;

import android.view.animation.DecelerateInterpolator;

public class BestHighLevelDecelerateInterpolator extends DecelerateInterpolator {
	public BestHighLevelDecelerateInterpolator() {
		super(5.0f);
	}
}
