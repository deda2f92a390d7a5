/*
 * Lets an implementer be told when rule matching begins and when it ends.
 */
package com.velrizo.nlp;

public interface NaturalLanguageProcessorHandler {

	/**
	 * 开始规则匹配
	 */
	public void onStart();

	/**
	 * 结束规则匹配
	 */
	public void onEnd();

}
