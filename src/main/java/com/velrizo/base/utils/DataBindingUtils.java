package com.velrizo.base.utils;

import com.velrizo.base.IRecyclableView;
import com.velrizo.base.IViewModel;

public class DataBindingUtils {

	/**
	 * Clears the old model's UI only while it still points at oldView; does nothing for a null old
	 * model or one being rebound.
	 */
	public static void unbindModel(IRecyclableView oldView, IViewModel oldModel, IViewModel newModel) {
		if (oldModel == null || oldModel == newModel) {
			return;
		}
		detachViewFromModel(oldModel, oldView);

	}

	private static void detachViewFromModel(IViewModel oldModel, IRecyclableView oldView) {
		if (oldModel.getUi() == oldView) {
			oldModel.bindUi(null);
		}
	}

	/**
	 * Mirror of unbindModel: the view drops its model only if it still holds oldModel.
	 */
	public static void unbindView(IViewModel oldModel, IRecyclableView oldView, IRecyclableView newView) {
		if (oldView == null || oldView == newView) {
			return;
		}
		detachModelFromView(oldView, oldModel);
	}

	private static void detachModelFromView(IRecyclableView oldView, IViewModel oldModel) {
		if (oldView.getViewModel() == oldModel) {
			oldView.bindViewModel(null);
		}
	}

}
