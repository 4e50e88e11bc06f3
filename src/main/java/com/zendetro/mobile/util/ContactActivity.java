/*
 * A one-method contract, so code that holds only an activity can reach its contacts handler by
 * casting.
 */
package com.zendetro.mobile.util;

/**
 * Implemented by the hosting activity so ContactDialogPlugin can reach its contacts handler.
 */
public interface ContactActivity {
	ContactHandler getContactHandler();
}
