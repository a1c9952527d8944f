/*
 * Whether a rule's property is a default or custom one.
 */
package is.leap.android.core.data.model.h0;

public enum PropertyType {
    DEFAULT, CUSTOM
}
