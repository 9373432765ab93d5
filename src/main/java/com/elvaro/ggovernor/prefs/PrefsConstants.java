/*
 * Declares an empty final class with no fields or methods.
 */
package com.elvaro.ggovernor.prefs;

public final class PrefsConstants {
}
