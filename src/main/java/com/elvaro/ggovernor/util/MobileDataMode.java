/*
 * Names the three ways DataManager reads and switches mobile data.
 */
package com.elvaro.ggovernor.util;

enum MobileDataMode {
	/**
	 * LOLLIPOP sends a root shell service call instead of reflection.
	 */
	STANDARD, CYANO, LOLLIPOP;
}
