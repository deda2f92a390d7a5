package com.velrizo.base.style;

/**
 * Direction a view animates in from.
 */
public enum EnterDirection {
	/**
	 * 无动画
	 */
	NONE,
	/**
	 * 由下至上
	 */
	BOTTOM2TOP,
	/**
	 * 由右至左
	 */
	RIGHT2LEFT;
}
