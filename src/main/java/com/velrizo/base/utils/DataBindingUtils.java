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
	 * Moves the view's binding from oldModel to newModel: the old model lets go of the view (if it
	 * still holds it) and the new model, when not null, is bound to the view.
	 */
	public static void updateBinding(IRecyclableView view, IViewModel oldModel, IViewModel newModel) {
		unbindModel(view, oldModel, newModel);
		if (newModel != null) {
			newModel.bindUi(view);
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
