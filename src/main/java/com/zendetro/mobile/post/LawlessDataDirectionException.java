/*
 * Checked exception that carries an optional message and adds nothing else to Exception.
 */
package com.zendetro.mobile.post;

/**
 * 非法的数据流向，该异常被抛出时，一般说明应用程序的错误
 */
public class LawlessDataDirectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public LawlessDataDirectionException() {
		super();
	}

	public LawlessDataDirectionException(String e) {
		super(e);
	}
	
}
