/*
 * A NullPointerException subclass that adds nothing beyond a serial version id.
 */
package com.velrizo.base.exception;

public class ViewModelNotSetBeforeViewCreateException extends NullPointerException {

	private static final long serialVersionUID = -5755632608903377346L;

}
