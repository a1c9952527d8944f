/*
 * Value kinds a rule compares, each with its own matching logic.
 */
package is.leap.android.core.data.model.h0;

public enum DataType {
    INTEGER, TIME, STRING, APP_VERSION_CODE
}
