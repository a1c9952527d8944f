package is.leap.android.core;

/**
 * Client callbacks for actions on guided elements, registered through LeapCoreCache.
 */
public interface LeapElementActionCallbacks {
}
