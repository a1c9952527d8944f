/*
 * Holds one captured node of an Android view tree: a weak handle to the view, its place in the
 * tree and the identifiers it was indexed under. The capturing code creates each group with its
 * parent's key, fills in identifiers through the setters and links children with setChildKeys.
 * DetectionConfig stores the groups by key. Clickability is fixed when the group is built, while
 * long-click and focus state are read from the live view on each call.
 */
package is.leap.android.core.data.model;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One node of the captured view tree. Its key is its parent's key plus its index among the
 * parent's children, so it is unique within one tree.
 */
public class ContextGroup {
    public final String key;
    public final int index;
    public Rect bounds;
    public Rect computedBounds;
    private final String parentKey;
    private final WeakReference<View> viewRef;
    private List<String> childKeys;
    private boolean textView;
    private boolean imageView;
    private String resourceId;
    private String className;
    private String tag;
    private String contentDescription;
    private boolean clickable;

    public ContextGroup(View view, String parentKey, int index) {
        // The view is held weakly so the tree does not keep screens alive; once the view is
        // collected, getView returns null and the live checks return false.
        this.viewRef = new WeakReference<>(view);
        this.parentKey = parentKey;
        this.index = index;
        // A root's key is its index; each level below appends "_" and the index. So root 0, its
        // third child (index 2) and that child's second child get "0", "0_2" and "0_2_1".
        this.key = parentKey == null ? String.valueOf(index) : parentKey + "_" + index;
        // Read once at construction and not updated when the view changes later; setClickable can
        // replace it.
        this.clickable = view != null && view.isClickable();
    }

    public View getView() {
        return viewRef.get();
    }

    public boolean isRoot() {
        return parentKey == null;
    }

    public String getParentKey() {
        return parentKey;
    }

    public List<String> getChildKeys() {
        return childKeys;
    }

    public void setChildKeys(List<String> childKeys) {
        this.childKeys = childKeys;
    }

    public void setTextView(boolean textView) {
        this.textView = textView;
    }

    public void setImageView(boolean imageView) {
        this.imageView = imageView;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentDesc() {
        return contentDescription;
    }

    /**
     * Only a text view has text.
     */
    public CharSequence getText() {
        View view = getView();
        return textView && view instanceof TextView ? ((TextView) view).getText() : null;
    }

    /**
     * An id of the Android framework ("android:id/...") rather than of the app.
     */
    public boolean isAssistId() {
        return resourceId != null && resourceId.startsWith("android:");
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isLongClickable() {
        View view = getView();
        return view != null && view.isLongClickable();
    }

    public boolean isFocusable() {
        View view = getView();
        return view != null && view.isFocusable();
    }

    @Override
    public String toString() {
        return "ContextGroup: " + key + " " + className + " " + resourceId;
    }
}
