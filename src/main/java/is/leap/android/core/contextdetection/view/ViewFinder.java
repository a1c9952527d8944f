/*
 * Turns an activity's view hierarchy into a tree of ContextGroup nodes, then finds the view a
 * ContextEntry describes within that tree. buildGroupTree starts the recursive buildGroup and
 * stores a fresh DetectionConfig in LeapCoreCache. buildGroup drops hidden, empty, off-screen and
 * overlapped views and records each surviving child under its key. registerGroup then indexes the
 * reachable groups by resource id, assist id, content description, text and tag. findTargetView
 * uses those indexes to pick a candidate, checks it against IdParams and ViewProps, and walks a
 * path of parent, sibling and child steps to the target, so the tree must be built before any
 * lookup against the same DetectionConfig.
 */
package is.leap.android.core.contextdetection.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ContextEntry;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.DetectionConfig;
import is.leap.android.core.data.model.IdParams;
import is.leap.android.core.data.model.RgbaColor;
import is.leap.android.core.data.model.ViewConfig;
import is.leap.android.core.data.model.ViewProps;
import is.leap.android.core.data.model.g0.DoNotFilter;
import is.leap.android.core.data.model.g0.NoHideDescendantsFilter;
import is.leap.android.core.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewFinder {
    /**
     * Parses a path step into a child index: null gives -1, any one-character key gives 0, and
     * "S3" or "C12" give 3 or 12. Other multi-character keys give -1, and a non-numeric suffix
     * such as "Sx" makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseChildIndex(String key) {
        int last = -1;
        if (key==null) return last;
        if (key.length() == 1) {
            last = 0;
        } else if (key.startsWith("S") || key.startsWith("C")) {
            last = Integer.parseInt(key.substring(1));
        }
        return last;
    }

    /*
    To compute the real bounds for a sibling group based on it's children
     */
    private static Rect computeGroupBounds(ContextGroup group, DetectionConfig detectionConfig){
        // A clickable or long-clickable view is one touch target, so its own bounds are used
        // unchanged and its children are not merged in.
        if(group != null && isClickableGroup(group)) {
            return group.bounds;
        }
        // A null group or the root has no bounds to merge, and callers treat null as "no computed
        // bounds".
        if(group == null || group.isRoot()){
            return null;
        }
        Rect rect = new Rect();
        boolean first = true;
        // Each child's cached computedBounds is used first; buildGroup has already set it on
        // deeper levels, so the recursive call mostly runs for children that never got one.
        for (ContextGroup childGroup : detectionConfig.getGroups(group.getChildKeys())) {
            Rect bounds = null;
            if(childGroup.computedBounds != null){
                bounds = childGroup.computedBounds;
            }
            if(bounds == null) {
                bounds = computeGroupBounds(childGroup, detectionConfig);
            }
            if(bounds == null){
                // A child with no computed bounds and a background alpha under the opacity limit
                // adds nothing; non-ColorDrawable backgrounds count as alpha 0.
                if(isAlphaBelow(childGroup, LeapCoreCache.getOpacityLimit()))
                    continue;
                bounds = childGroup.bounds;
            }
            // The first contributing child seeds the rectangle, and later ones widen it. Example:
            // children (0,0,100,50) and (20,40,200,120) give (0,0,200,120).
            rect.left = first ? bounds.left : Math.min(rect.left, bounds.left);
            rect.top = first ? bounds.top : Math.min(rect.top, bounds.top);
            rect.right = first ? bounds.right : Math.max(rect.right, bounds.right);
            rect.bottom = first ? bounds.bottom : Math.max(rect.bottom, bounds.bottom);
            first = false;
        }
        // The rectangle stays (0,0,0,0) when no child contributed, so the group falls back to its
        // own bounds unless its background is too transparent, in which case null is returned.
        if(rect.isEmpty()){
            if(isAlphaBelow(group, LeapCoreCache.getOpacityLimit()))
                return null;
            rect = group.bounds;
        }else if(!isClickableGroup(group) && isLeapAppGroup(group)){
            rect = group.bounds;
        }
        // Clamps the result to the group's own bounds. Example: a union of (0,0,200,120) inside
        // group bounds (10,10,150,150) becomes (10,10,150,120).
        if(rect.left < group.bounds.left){
            rect.left = group.bounds.left;
        }
        if(rect.top < group.bounds.top){
            rect.top = group.bounds.top;
        }
        if(rect.right > group.bounds.right){
            rect.right = group.bounds.right;
        }
        if(rect.bottom > group.bounds.bottom){
            rect.bottom = group.bounds.bottom;
        }
        return rect;
    }

    /**
     * True only when LeapCoreCache has an opacity filter and the view's ColorDrawable alpha is at
     * or above the limit.
     */
    private static boolean isLeapAppGroup(ContextGroup group) {
        return LeapCoreCache.hasOpacityFilter() &&
                hasMinBackgroundAlpha(group.getView(), LeapCoreCache.getOpacityLimit());
    }

    /**
     * Depth-first, pre-order search that returns the first view whose canonical class name equals
     * className. Only the root is tested without the visibility checks; className must be non-null
     * because equals is called on it.
     */
    public static View findViewByClassName(View root, String className) {
        if(root == null) {
            return null;
        }
        String childName = root.getClass().getCanonicalName();
        if(className.equals(childName))
            return root;
        if(root instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount() ; i++) {
                View childView = vg.getChildAt(i);
                // Transparent, non-visible and Leap-owned children are skipped together with their
                // whole subtrees, as are childless non-interactive groups.
                if(childView.getAlpha() <= 0 ||
                        childView.getVisibility()!= View.VISIBLE ||
                        isLeapView(childView)){
                    continue;
                }
                if(childView instanceof ViewGroup && isEmptyGroup((ViewGroup) childView)) {
                    continue;
                }
                View foundView = findViewByClassName(childView, className);
                if (foundView != null)
                    return foundView;
            }
        }
        return null;
    }

    /*
    To find the target view for a context entry
    */
    public static View findTargetView(String leapTag, ContextGroup viewGroup, ContextEntry contextEntry, String language, DetectionConfig detectionConfig) {
        if(viewGroup == null)
            return null;
        View view = viewGroup.getView();
        if(view == null)
            return null;
        // The candidate is found through the DetectionConfig indexes, not by searching under
        // viewGroup; viewGroup and its view only have to be non-null.
        ContextGroup eventGroup = findMatchingGroup(leapTag, detectionConfig, language, contextEntry.idParams);
        if (eventGroup != null) {
            View eventView = eventGroup.getView();
            // ViewProps are checked on the matched view before any path is followed, so a failing
            // state check ends the lookup with null.
            if(!matchViewProps(leapTag, eventView, contextEntry.viewProps, language, false))
                return null;
            // When returnView is set, the matched view itself is the answer and the path and
            // targetConfig are ignored.
            if(contextEntry.returnView)
                return eventView;
            LeapLogger.logLeapContext(leapTag + " : Finding target");
            // Walks contextEntry.path from the matched group; a step that leads nowhere yields
            // null.
            ContextGroup targetGroup = resolveGroupPath(eventGroup, contextEntry.path, detectionConfig);
            if (targetGroup != null) {
                // With no targetConfig, reaching the path's end is enough; otherwise the target's
                // own IdParams and ViewProps must also match.
                if (contextEntry.targetConfig == null) {
                    LeapLogger.logLeapContext(leapTag + " : Target Found. No target IdParams to match");
                    return targetGroup.getView();
                }
                LeapLogger.logLeapContext(leapTag + " : Target Found. Matching target IdParams");
                if(matchTarget(leapTag, targetGroup, language, contextEntry.targetConfig))
                    return targetGroup.getView();
            }
        }
        return null;
    }

    /*
    To build view tree
     */
    public static ContextGroup buildGroupTree(Activity activity, View decorView, int screenWidth) {
        // A fresh DetectionConfig replaces LeapCoreCache.detectionConfig on every build, so lookups
        // only see the latest tree. Its root entry is a separate ContextGroup for decorView, not
        // the one buildGroup returns.
        ContextGroup rootGroup = new ContextGroup(decorView, null, 0);
        LeapCoreCache.detectionConfig = new DetectionConfig(rootGroup.key, rootGroup);
        // buildGroup stores every kept descendant in LeapCoreCache.detectionConfig through
        // putGroup as it recurses, so registerGroup can resolve child keys afterwards. If
        // decorView itself is dropped, buildGroup returns null and nothing is indexed.
        ContextGroup rootViewGroup = buildGroup(activity, decorView, null, 0, screenWidth, LeapCoreCache.detectionConfig);
        if(rootViewGroup!=null)
            registerGroup(LeapCoreCache.detectionConfig, rootViewGroup);
        return rootViewGroup;
    }

    /*
    To build a view group
    */
    public static ContextGroup buildGroup(Activity activity, View view, ContextGroup parentGroup, int indexInParent, int screenWidth, DetectionConfig config) {
        // Recursive: each call builds the group for one view, builds and filters its children, and
        // returns the group or null when the view is dropped. The caller, not this call, sets
        // bounds and stores the returned group in config.
        if(view == null)
            return null;

        // A child records only its parent's key; the parent object is looked up in config when
        // needed.
        String parentKey = parentGroup == null ? null : parentGroup.key;
        ContextGroup group = new ContextGroup(view, parentKey, indexInParent);
        // Text and image flags exclude each other, and TextView is tested first.
        if (isTextView(view)) {
            group.setTextView(true);
        } else if (isImageView(view)) {
            group.setImageView(true);
        }

        // getResourceName gives "" for views without a named id; registerGroupKeys skips empty
        // ids.
        group.setResourceId(getResourceName(view));
        group.setClassName(view.getClass().getCanonicalName());

        // Only String tags are stored on the group, so the tag index never holds Boolean or
        // Integer tags.
        String strTag = getTagString(view);
        if (strTag != null)
            group.setTag(strTag);

        CharSequence contentDescription = view.getContentDescription();
        if (contentDescription != null) {
            // The content description is trimmed here, and contentDescEquals trims the live value
            // the same way, so the index and the later check agree.
            group.setContentDescription(contentDescription.toString().trim());
        }

        if (!(view instanceof ViewGroup)) {
            /*
            A view that is not a view group is kept only if isIncludedView accepts it
             */
            if (isIncludedView(view, LeapCoreCache.doNotFilter))
                return group;

            LeapLogger.logViewFinder("Invalid view: removed: " + view);
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) view;

        List<ContextGroup> childGroups = new ArrayList<>();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if(childView == null)
                continue;
            // Bounds are measured before recursion but attached afterwards, because the
            // ContextGroup object only exists once buildGroup returns it.
            Rect bounds = AppUtils.getViewBounds(childView, activity);
            ContextGroup childGroup = buildGroup(activity, childView, group, i, screenWidth, config);
            if(childGroup == null)
                continue;
            childGroup.bounds = bounds;

            // This check runs after the child's subtree has been built, so descendants of a
            // rejected child may already be stored in config by their own calls. No childKeys
            // point to them, so registerGroup never indexes them.
            if(shouldIgnoreView(childView, screenWidth, bounds))
                continue;

            // The index i passed above is the raw getChildAt position, so kept children keep their
            // original indexes even when earlier siblings were skipped.
            config.putGroup(childGroup.key, childGroup);
            childGroups.add(childGroup);
        }

        // Computed bounds must exist before filterOverlapping, which compares them. Each child's
        // childKeys were already set by its own finalizeGroup, which computeGroupBounds relies on.
        for (ContextGroup childGroup : childGroups) {
            //To compute the real bounds for a group based on it's children
            childGroup.computedBounds = computeGroupBounds(childGroup, config);
        }
        //Sort by Z
        if(childGroups.size()>1) {
            // Sorting by ascending Z puts views drawn on top at the end of the list, which
            // filterOverlapping walks from the end.
            sortByZ(childGroups);
            filterOverlapping(childGroups);
        }

        // Runs after overlap filtering, so children hidden from accessibility are dropped even if
        // they had removed siblings.
        removeNoHideDescendants(view, childGroups, LeapCoreCache.noHideDescendantsFilter);

        // Views whose class is in the do-not-filter list are always kept, even with no children
        // left.
        if(matchesDoNotFilter(view, LeapCoreCache.doNotFilter)){
            return finalizeGroup(childGroups, group);
        }else if(childGroups.isEmpty() && isNotInteractive(view)){
            return null;
        }

        return finalizeGroup(childGroups, group);
    }

    /**
     * Finds the child whose index field equals last. Children are looked up through config by key,
     * and null is returned for a null or root parent or when no child has that index.
     */
    private static ContextGroup findChildByIndex(ContextGroup viewGroup, int last, DetectionConfig detectionConfig) {
        if(viewGroup == null)
            return null;
        if(viewGroup.isRoot())
            return null;
        for (ContextGroup childGroup : detectionConfig.getGroups(viewGroup.getChildKeys())) {
            if(childGroup.index == last)
                return childGroup;
        }
        return null;
    }

    /**
     * Interprets path steps relative to the current group, which starts at the event group.
     * Example: ["P","C2"] moves to the event's parent, then to that parent's child with index 2. A
     * null or empty path returns the event group itself.
     */
    private static ContextGroup resolveGroupPath(ContextGroup eventViewGroup, List<String> path, DetectionConfig detectionConfig) {
        if (eventViewGroup == null) {
            return null;
        }
        if (path == null || path.isEmpty())
            return eventViewGroup;
        ContextGroup targetViewGroup = null;
        for (String key : path) {
            // Only the exact key "P" moves up; a key such as "P2" matches no branch and leaves the
            // current group unchanged.
            if (key.equals("P")) {
                if (targetViewGroup == null) {
                    targetViewGroup = detectionConfig.getGroup(eventViewGroup.getParentKey());
                } else {
                    targetViewGroup = detectionConfig.getGroup(targetViewGroup.getParentKey());
                }
            } else if (key.startsWith("S")) {
                // "S<n>" picks the current group's sibling with index n by searching the parent's
                // children. Plain "S" means index 0.
                ContextGroup parent = detectionConfig.getGroup(targetViewGroup == null ?
                        eventViewGroup.getParentKey() : targetViewGroup.getParentKey());
                int last = parseChildIndex(key);
                if (last != -1) {
                    targetViewGroup = findChildByIndex(parent, last, detectionConfig);
                }
            } else if (key.startsWith("C")) {
                // "C<n>" searches the current group's own children. The root is refused here, as
                // it is in findChildByIndex.
                ContextGroup child = targetViewGroup == null ? eventViewGroup : targetViewGroup;
                if(child.isRoot())
                    return null;
                List<ContextGroup> children = detectionConfig.getGroups(child.getChildKeys());
                if (children != null && children.size() > 0) {
                    int last = parseChildIndex(key);
                    if (last != -1) {
                        targetViewGroup = findChildByIndex(child, last, detectionConfig);
                    }
                }
            }
            // Any step that ends on no group aborts the whole walk, including an unrecognised
            // first step, which leaves the current group null.
            if (targetViewGroup == null)
                return null;
        }
        return targetViewGroup;
    }

    /**
     * Uses idType to pick one index map and looks up that value. Every candidate key is then
     * checked against the remaining specified params, and the first that passes is returned. A
     * null or unknown idType finds nothing.
     */
    private static ContextGroup findMatchingGroup(String leapTag, DetectionConfig detectionConfig, String language, IdParams idParams) {
        Set<String> matchingViewKeys = null;
        String idType = idParams.idType, idValue = null;

        if(idType==null)
            return null;

        switch (idType) {
            case "CONTENT_DESC":
                matchingViewKeys = detectionConfig.contentDescMap.get(idParams.contentDesc);
                idValue = idParams.contentDesc;
                break;
            case "className":
                matchingViewKeys = detectionConfig.classNameMap.get(idParams.className);
                idValue = idParams.className;
                break;
            case "TAG":
                matchingViewKeys = detectionConfig.tagMap.get(idParams.tag);
                idValue = idParams.tag;
                break;
            case "R_ID":
                matchingViewKeys = detectionConfig.rIdMap.get(idParams.resourceId);
                idValue = idParams.resourceId;
                break;
            case "AR_ID":
                matchingViewKeys = detectionConfig.assistIdMap.get(idParams.assistId);
                idValue = idParams.assistId;
                break;
        }
        // No entry for the value in the chosen map means no view was indexed with it in the latest
        // tree.
        if(matchingViewKeys == null) {
            LeapLogger.logLeapContext(leapTag + " : Matching Not Found: " + idType + " for " + idValue);
            return null;
        }
        LeapLogger.logLeapContext(leapTag + " : Matching Found: " + idType + " for " + idValue);
        for (String viewGroupHashKey : matchingViewKeys) {
            ContextGroup eventGroup = detectionConfig.getGroup(viewGroupHashKey);
            View eventView = eventGroup.getView();
            if (eventView == null)
                continue;

            // Resource and assist ids are not rechecked here, so they count only when they were
            // the idType used for the lookup.
            if(isTagMismatch(leapTag, idParams, eventView, false) ||
                    isContentDescMismatch(leapTag, idParams, eventView, false) ||
                    isClassNameMismatch(leapTag, idParams, eventView, false) ||
                    isHintMismatch(leapTag, language, idParams, eventView, false) ||
                    isTextMismatch(leapTag, language, idParams, eventView, false)){
                continue;
            }
            return eventGroup;
        }
        return null;
    }

    /**
     * Stores the surviving children's keys, in sorted order, on the group. The group is marked
     * clickable when any child is clickable or long-clickable.
     */
    private static ContextGroup finalizeGroup(List<ContextGroup> childGroups, ContextGroup group){
        boolean hasClickable = false;
        for (ContextGroup childGroup: childGroups) {
            if(childGroup.isClickable() || childGroup.isLongClickable()){
                hasClickable = true;
                break;
            }
        }

        // This sets the ContextGroup flag only. isClickableGroup and computeGroupBounds read the
        // View's own flags instead.
        if(hasClickable){
            group.setClickable(true);
        }

        group.setChildKeys(collectKeys(childGroups));
        return group;
    }

    /**
     * Only ColorDrawable backgrounds yield a color; a null view, a missing background or any other
     * drawable give null.
     */
    private static RgbaColor getBackgroundColor(View view) {
        if (view == null) {
            return null;
        }
        RgbaColor color = null;
        Drawable drawableBckrd = view.getBackground();
        if (drawableBckrd == null) {
            return null;
        }
        if (drawableBckrd instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawableBckrd;
            int colorValue = colorDrawable.getColor();
            color = new RgbaColor(Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue), Color.alpha(colorValue));
        }
        return color;
    }

    /**
     * Applies only under an androidx DrawerLayout or a class listed in the filter, and removes
     * children marked IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS.
     */
    private static void removeNoHideDescendants(View view, List<ContextGroup> childGroups, NoHideDescendantsFilter filter) {
        if(view==null || childGroups == null || childGroups.isEmpty())
            return;
        if(!isDrawerLayout(view) && !matchesNoHideFilter(view, filter))
            return;
        // Iterating backwards lets remove(i) run without skipping the element that shifts into the
        // freed slot.
        for (int i = childGroups.size()-1; i >= 0; i--) {
            ContextGroup childGroup = childGroups.get(i);
            View childView = childGroup.getView();
            if(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS == childView.getImportantForAccessibility()){
                childGroups.remove(i);
            }
        }
    }

    /**
     * Indexes the group and then recurses through its childKeys, so only groups reachable from the
     * tree returned by buildGroup are indexed. Missing child keys are skipped.
     */
    private static void registerGroup(DetectionConfig detectionConfig, ContextGroup group){
        if(detectionConfig == null)
            return;

        registerGroupKeys(detectionConfig, group, group.getContentDesc(), group.getText(), group.getTag());
        List<String> childKeys = group.getChildKeys();
        if(childKeys == null)
            return;
        for (String childKey : childKeys) {
            ContextGroup childGroup = detectionConfig.getGroup(childKey);
            if(childGroup == null)
                continue;
            registerGroup(detectionConfig, childGroup);
        }
    }

    /**
     * Adds the group's key to each index whose value is present. A group may therefore appear
     * under several maps, and one value may map to many keys.
     */
    private static void registerGroupKeys(DetectionConfig detectionConfig, ContextGroup group,
                               String cd, CharSequence text, String tag) {
        String rId = group.getResourceId();
        // An empty id means getResourceName found no name. isAssistId decides whether the id goes
        // into the assist or the resource map, never both.
        if(rId != null && !rId.isEmpty()) {
            if (group.isAssistId()) {
                detectionConfig.putAssistId(rId, group.key);
            } else {
                detectionConfig.putResourceId(rId, group.key);
            }
        }
        if(cd != null){
            detectionConfig.putContentDesc(cd, group.key);
        }
        // Text is trimmed before indexing; an empty string is still indexed.
        if(text != null){
            String trimText = text.toString().trim();
            detectionConfig.putText(trimText, group.key);
        }
        if(tag != null){
            detectionConfig.putTag(tag, group.key);
        }
    }

    /**
     * Expects Z-ascending order, with the topmost view last. Each group, from the top down, is
     * compared with every group below it. A child that covers a lower one in computed bounds
     * removes it; a covering group without computed bounds is removed itself unless it is
     * interactive.
     */
    private static void filterOverlapping(List<ContextGroup> childGroups) {
        for (int i = childGroups.size()-1; i> 0; i--) {
            // Removals shrink the list, so i is clamped to the last valid index. Once that reaches
            // 0, no pair remains. Example: [A,B,C] where C covers both gives [C], then i clamps to
            // 0 and the method returns.
            ContextGroup aboveGroup = childGroups.get(i = (i > (childGroups.size()-1) ? (childGroups.size()-1) : i ));
            if(i == 0)
                return;
            for (int j = i-1; j >= 0; j--) {
                ContextGroup belowGroup = childGroups.get(j);
                //Containment of bounds
                if(aboveGroup.computedBounds == null){
                    // With no computed bounds, a non-interactive view whose raw bounds contain a
                    // sibling's is treated as an overlay and dropped, and its remaining
                    // comparisons stop.
                    if(aboveGroup.bounds.contains(belowGroup.bounds)
                            && !aboveGroup.isClickable() && !aboveGroup.isLongClickable()
                            && !aboveGroup.isFocusable()) {
                        childGroups.remove(aboveGroup);
                        break;
                    }
                    continue;
                }
                // The lower sibling survives unless the upper one's computed bounds contain its
                // raw bounds or its computed bounds.
                if (!aboveGroup.computedBounds.contains(belowGroup.bounds) &&
                        (belowGroup.computedBounds == null || !aboveGroup.computedBounds.contains(belowGroup.computedBounds))) {
                    continue;
                }
                LeapLogger.logViewFinder("TAG filterOverlapping Removing Sibling :" + belowGroup.getView().toString() + " : by : " + aboveGroup.getView().toString());
                // Removing an element below index i shifts the upper group down, but j only
                // decreases, so the remaining lower indexes stay valid.
                childGroups.remove(belowGroup);
            }
        }
    }

    /**
     * Only horizontal position is checked. Example with screenWidth 1080: right=5 or left=1080 is
     * off-screen, while right=6 is not.
     */
    private static synchronized boolean isOffScreen(Rect rect, int screenWidth) {
        return rect.right <= 5 || rect.left >= screenWidth;
    }

    /**
     * Backgrounds that are not ColorDrawable count as alpha 0, so they pass only when the limit is
     * 0 or less.
     */
    private static boolean hasMinBackgroundAlpha(View view, int alpha) {
        return view != null && getBackgroundAlpha(view)>=alpha;
    }

    /**
     * Checks run cheapest first: Leap-owned views, then transparency or non-VISIBLE, then
     * childless non-interactive groups, then zero or missing size, and finally horizontal
     * off-screen position.
     */
    private static boolean shouldIgnoreView(View view, int screenWidth, Rect bounds) {
        if (isLeapView(view))
            return true;
        if (view == null || view.getAlpha()<=0 || view.getVisibility()!= View.VISIBLE){
            LeapLogger.logViewFinder("Ignoring View Invisible : " + view);
            return true;
        }
        if(view instanceof ViewGroup && isEmptyGroup((ViewGroup) view)) {
            LeapLogger.logViewFinder("Ignoring View Group : " + view);
            return true;
        }
        // A zero width or height alone is enough. Example: bounds (0,0,100,0) is ignored.
        if(bounds == null || (bounds.width()==0 || bounds.height()==0)) {
            LeapLogger.logViewFinder("Ignoring View No Bounds : " + view);
            return true;
        }
        boolean offScreen = isOffScreen(bounds, screenWidth);
        if(offScreen) {
            LeapLogger.logViewFinder("Ignoring View OffScreen : " + view);
        }
        return offScreen;
    }

    /*
    To check if a view should be included
     */
    private static boolean isIncludedView(View v, DoNotFilter doNotFilter) {
        if(isLeapView(v))
            return false;
        // Also keeps leaves with an opaque or partly opaque ColorDrawable background, since such a
        // view is visibly on screen.
        return matchesDoNotFilter(v, doNotFilter) || isTextOrImage(v) || v.isClickable() || v.isFocusable() || v.isLongClickable() || !isBackgroundTransparent(v);
    }

    /**
     * Matches the exact canonical class name, so subclasses of a listed class do not match.
     */
    private static boolean matchesNoHideFilter(View view, NoHideDescendantsFilter filter) {
        if(filter == null || filter.classNames.isEmpty())
            return false;

        String className = view.getClass().getCanonicalName();
        return filter.classNames.contains(className);
    }

    /**
     * Only a childless group with no click, focus or long-click is empty.
     */
    private static boolean isEmptyGroup(ViewGroup v) {
        return v!=null && v.getChildCount() == 0 && !v.isClickable() && !v.isFocusable()
                && !v.isLongClickable();
    }

    /**
     * Reads the View's own clickable and long-clickable flags, not the flag finalizeGroup sets on
     * the ContextGroup.
     */
    private static boolean isClickableGroup(ContextGroup group) {
        if(group == null){
            return false;
        }
        View view = group.getView();
        return view!=null && (view.isClickable() || view.isLongClickable());
    }

    /**
     * A null group or view counts as below the limit, so callers skip it.
     */
    private static boolean isAlphaBelow(ContextGroup group, int alpha) {
        if(group == null){
            return true;
        }
        View view = group.getView();
        return view == null || getBackgroundAlpha(view) < alpha;
    }

    /**
     * Each non-null property must match, and the first mismatch returns false; a null viewProps
     * matches anything. The target flag only adds a "Target: " prefix to log lines.
     */
    private static boolean matchViewProps(String leapTag, View targetView, ViewProps viewProps, String language, boolean target) {
        if (targetView == null) {
            return false;
        }
        if (viewProps == null) {
            String msg = leapTag + " : No viewProps to be matched";
            if(target)
                msg = "Target: " + msg;
            LeapLogger.logLeapContext(msg);
            return true;
        }
        // isChecked can only match a CompoundButton; any other view fails even when isChecked is
        // false.
        if (viewProps.isChecked != null) {
            if (!(targetView instanceof CompoundButton)) {
                String msg = leapTag + " :Not matching: viewProps: isChecked";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }
            if (viewProps.isChecked.booleanValue() != ((CompoundButton) targetView).isChecked()) {
                String msg = leapTag + " :Not matching: viewProps: isChecked";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: isChecked";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        if (viewProps.isSelected != null) {
            if (viewProps.isSelected.booleanValue() != targetView.isSelected()) {
                String msg = leapTag + " :Not matching: viewProps: isSelected";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: isSelected";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        if (viewProps.isEnabled != null) {
            if (viewProps.isEnabled.booleanValue() != targetView.isEnabled()) {
                String msg = leapTag + " :Not matching: viewProps: isEnabled";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: isEnabled";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        // isFocused applies only to LinearLayout or EditText. hasFocus is also true when a
        // descendant holds focus.
        if (viewProps.isFocused != null) {
            if (!(targetView instanceof LinearLayout) && !(targetView instanceof EditText)) {
                String msg = leapTag + " :Not matching: viewProps: isFocused";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }
            if (viewProps.isFocused.booleanValue() != targetView.hasFocus()) {
                String msg = leapTag + " :Not matching: viewProps: isFocused";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: isFocused";
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }

        if (viewProps.className != null) {
            if (!viewProps.className.equals(targetView.getClass().getCanonicalName())) {
                String msg = leapTag + " :Not matching: viewProps: className : Expected: " + viewProps.className + " Actual: " + targetView.getClass().getCanonicalName();
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: className: " + viewProps.className;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }

        // getDisplayText falls back to the hint when a TextView's text is null, and a non-TextView
        // has no text, so it fails here.
        if (viewProps.text != null) {
            String displayText = getDisplayText(targetView);
            if (displayText == null || noMatchInMap(displayText, viewProps.text, viewProps.textMatchType, language)) {
                String msg = leapTag + " :Not matching: viewProps: text : Expected: " + viewProps.text + " Actual: " + displayText;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: text: " + viewProps.text;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }

        if (viewProps.hint != null) {
            String hintText = getHintText(targetView);
            if (hintText == null || noMatchInMap(hintText, viewProps.hint, viewProps.textMatchType, language)) {
                String msg = leapTag + " :Not matching: viewProps: hint : Expected: " + viewProps.hint + " Actual: " + hintText;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return false;
            }else{
                String msg = leapTag + " :matching: viewProps: hint: " + viewProps.hint;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }

        // When hasError is set, the view must be a TextView whose getError() is non-null; the
        // flag's value itself is not compared.
        if (viewProps.hasError != null) {
            if (!(targetView instanceof TextView)) {
                return false;
            }
            if (((TextView) targetView).getError() == null) {
                return false;
            }
        }

        // A background that is not a ColorDrawable yields no color, so the match fails.
        if (viewProps.backgroundColor != null) {
            RgbaColor backgroundColor = getBackgroundColor(targetView);
            if (backgroundColor == null) {
                return false;
            }
            if (!viewProps.backgroundColor.matches(backgroundColor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the resource id against assistId or resourceId depending on isAssistId, and skips
     * params that are unset. The is*Mismatch helpers return true on a mismatch.
     */
    private static boolean matchIdParamsForGroup(String leapTag, ContextGroup targetViewGroup, String language, IdParams idParams) {
        if(targetViewGroup.isAssistId()){
            if(idParams.assistId != null && !idParams.assistId.equals(targetViewGroup.getResourceId())){
                LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : " + idParams.idType + " for " + idParams.assistId);
                return false;
            }else if(idParams.assistId != null){
                LeapLogger.logLeapContext("Target: "+leapTag + " : Matching : " + idParams.idType + " for " + idParams.assistId);
            }
        }else{
            if(idParams.resourceId != null && !idParams.resourceId.equals(targetViewGroup.getResourceId())){
                LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : " + idParams.idType + " for " + idParams.resourceId);
                return false;
            }else if(idParams.resourceId != null){
                LeapLogger.logLeapContext("Target: "+leapTag + " : Matching : " + idParams.idType + " for " + idParams.resourceId);
            }
        }
        // After the id check, the remaining params are tested in order: tag, content description,
        // class name, hint, text. The first mismatch returns false.
        View targetView = targetViewGroup.getView();
        if(isTagMismatch(leapTag, idParams, targetView, true)){
            LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : tag for " + idParams.tag);
            return false;
        }

        if(isContentDescMismatch(leapTag, idParams, targetView, true)){
            LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : content desc for " + idParams.contentDesc);
            return false;
        }

        if(isClassNameMismatch(leapTag, idParams, targetView, true)){
            LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : class name for " + idParams.className);
            return false;
        }

        if(isHintMismatch(leapTag, language, idParams, targetView, true)){
            LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : hint for " + idParams.hint);
            return false;
        }

        if(isTextMismatch(leapTag, language, idParams, targetView, true)){
            LeapLogger.logLeapContext("Target: "+leapTag + " : Not Matching : text for " + idParams.text);
            return false;
        }

        //All specified params matched

        return true;
    }
    /*
    To match ViewProps for a target view
    */
    private static boolean matchTarget(String leapTag, ContextGroup targetViewGroup, String language, ViewConfig targetViewConfig) {
        if (targetViewConfig == null) {
            return true;
        }
        IdParams idParams = targetViewConfig.idParams;
        // IdParams are checked only when isSpecified() reports that some are set; otherwise only
        // the ViewProps decide.
        if (idParams != null && idParams.isSpecified()) {
            if(!matchIdParamsForGroup(leapTag, targetViewGroup, language, idParams)){
                LeapLogger.logLeapContext("Target: "+ leapTag+" : IdParams Not Matched");
                return false;
            }
        }
        LeapLogger.logLeapContext("Target: "+ leapTag+" : IdParams Matched : Matching View Properties");
        return matchViewProps(leapTag, targetViewGroup.getView(), targetViewConfig.viewProps, language, true);
    }

    /**
     * getCanonicalName is null for anonymous and local classes, and such views are reported as
     * matching here.
     */
    private static boolean isClassNameMismatch(String leapTag, IdParams idParams, View targetView, boolean target) {
        if (idParams.className != null) {
            String className = targetView.getClass().getCanonicalName();
            if (className != null && !className.equals(idParams.className)) {
                LeapLogger.logLeapContext(leapTag + " : Not matching: className: Expected: " + idParams.className + " Actual: " + className);
                return true;
            }else{
                String msg = leapTag + " : Matching Found: className: " + " for " + idParams.className;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        return false;
    }


    /**
     * Only the live value is trimmed, so an expected value with surrounding spaces never matches.
     */
    private static boolean contentDescEquals(String eventCD, CharSequence actualCD) {
        return actualCD!=null && actualCD.toString().trim().equals(eventCD);
    }

    /**
     * Compares by the live tag's type. A String must be equal; a Boolean is compared with
     * Boolean.parseBoolean, so a FALSE tag matches "yes"; an Integer is compared with the parsed
     * number, so tag 5 matches "5", and "abc" gives false. Any other type never matches.
     */
    private static boolean tagEquals(String eventTagStr, Object actualTag) {
        if(actualTag instanceof String){
            return ((String) actualTag).equals(eventTagStr);
        }else if(actualTag instanceof Boolean){
            return ((Boolean)actualTag).equals(Boolean.parseBoolean(eventTagStr));
        }else if(actualTag instanceof Integer) {
            try {
                return ((Integer) actualTag).equals(Integer.parseInt(eventTagStr));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * A non-null expected hint fails on views without a hint, including every non-TextView.
     */
    private static boolean isHintMismatch(String leapTag, String language, IdParams idParams, View targetView, boolean target) {
        if (idParams.hint != null) {
            String hintText = getHintText(targetView);
            if (hintText == null || noMatchInMap(hintText, idParams.hint, idParams.textMatchType, language)) {
                String msg = leapTag + " : Not matching: hint: Expected: " + idParams.hint + " Actual: " + hintText;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return true;
            }else {
                String msg = leapTag + " : Matching Found: hint: " + " for " + idParams.hint;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        return false;
    }

    /**
     * The expected text is a language-to-text map, checked through noMatchInMap with the
     * configured match type.
     */
    private static boolean isTextMismatch(String leapTag, String language, IdParams idParams, View targetView, boolean target) {
        if (idParams.text != null) {
            String displayText = getDisplayText(targetView);
            if (displayText == null || noMatchInMap(displayText, idParams.text, idParams.textMatchType, language)) {
                String msg = leapTag + " : Not matching: text: Expected: " + idParams.text + " Actual: " + displayText;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
                return true;
            }else {
                String msg = leapTag + " : Matching Found: text: " + " for " + idParams.text;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        return false;
    }

    /**
     * A null displayText never matches. textMatchType must be non-null because it is switched on
     * as a String, and unknown types fall back to exact equality.
     */
    private static boolean matchTextValue(String textMatchType, String displayText, String matchText) {
        if(displayText == null){
            return false;
        }
        switch (textMatchType){

            case "textEquals":{
                return displayText.equals(matchText);
            }
            case "textEqualsIgnoreCase":{
                return displayText.equalsIgnoreCase(matchText);
            }
            case "textStartsWith":{
                return displayText.startsWith(matchText);
            }
            case "textEndsWith":{
                return displayText.endsWith(matchText);
            }
            case "textContains":{
                return displayText.contains(matchText);
            }
        }
        return displayText.equals(matchText);
    }

    /**
     * Returns true when nothing matches. Example: map {en:"Save", fr:"Enregistrer"} with display "
     * Save " and language null matches on en; with language "fr" only "Enregistrer" is compared,
     * so the result is true.
     */
    private static boolean noMatchInMap(String displayText, Map<String, String> map, String matchType, String language) {
        if(displayText == null || map == null)
            return true;
        displayText = displayText.trim();
        // With no language, any entry's value can match. With a language, only that entry counts,
        // and a missing entry is a mismatch.
        if(language == null){
            for (Map.Entry<String, String> matchTextEntry : map.entrySet()) {
                if(matchTextEntry==null)
                    continue;
                String matchText = matchTextEntry.getValue().trim();
                if(matchTextValue(matchType, displayText, matchText))
                    return false;
            }
        }else{
            String matchText = map.get(language);
            if(matchText==null) {
                return true;
            }
            matchText = matchText.trim();
            return !matchTextValue(matchType, displayText, matchText);
        }
        return true;
    }

    /**
     * Returns Resources.getResourceName's "package:type/entry" form, or "" for a null view,
     * View.NO_ID or an id without a resource name, which makes getResourceName throw.
     */
    public static String getResourceName(View view) {
        String id = "";
        if (view != null) {
            Resources res = view.getContext().getResources();
            try {
                if (-1 != view.getId()) {
                    id = res.getResourceName(view.getId());
                }
            } catch (Exception e) {
                // no resource name; keep the empty id
            }
            return String.valueOf(id);
        }
        return "";
    }

    /**
     * Keeps list order, so childKeys follow the sorted and filtered child order.
     */
    private static List<String> collectKeys(List<ContextGroup> childGroups){
        List<String> childKeys = new ArrayList<>();
        for (ContextGroup childGroup : childGroups) {
            childKeys.add(childGroup.key);
        }
        return childKeys;
    }

    /**
     * True only when the filter lists the view's exact canonical class name.
     */
    private static boolean matchesDoNotFilter(View view, DoNotFilter filter) {
        return filter != null && filter.classNames!= null && view.getClass()!=null && filter.classNames.contains(view.getClass().getCanonicalName());
    }

    /**
     * Collections.sort is stable, so children with equal Z keep their child-index order. A null
     * view compares as equal to anything.
     */
    private static void sortByZ(List<ContextGroup> childGroups) {
        Collections.sort(childGroups, new Comparator<ContextGroup>() {
            @Override
            public int compare(ContextGroup arg0, ContextGroup arg1) {
                View child1 = arg0.getView();
                View child2 = arg1.getView();
                if (child1 == null || child2 == null) {
                    return 0;
                } else {
                    return Float.compare(child1.getZ(), child2.getZ());
                }
            }
        });
    }

    /**
     * Compares the expected content description with the view's trimmed live value.
     */
    private static boolean isContentDescMismatch(String leapTag, IdParams idParams, View targetView, boolean target) {
        if (idParams.contentDesc != null) {
            if (!contentDescEquals(idParams.contentDesc, targetView.getContentDescription())) {
                LeapLogger.logLeapContext(leapTag + " : Matching not Found: content desc" + " for " + idParams.contentDesc);
                return true;
            }else{
                String msg = leapTag + " : Matching Found: content desc" + " for " + idParams.contentDesc;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        return false;
    }

    /**
     * Uses tagEquals, so non-String tags can match even though only String tags are indexed.
     */
    private static boolean isTagMismatch(String leapTag, IdParams idParams, View targetView, boolean target) {
        if (idParams.tag != null) {
            if (!tagEquals(idParams.tag, targetView.getTag())) {
                LeapLogger.logLeapContext(leapTag + " : Not Matching : tag for " + idParams.tag);
                return true;
            }else{
                String msg = leapTag + " : Matching Found: tag for " + idParams.tag;
                if(target)
                    msg = "Target: " + msg;
                LeapLogger.logLeapContext(msg);
            }
        }
        return false;
    }

    /**
     * Returns the 0 to 255 alpha of a ColorDrawable background, and 0 for no view, no background
     * or another drawable type.
     */
    private static int getBackgroundAlpha(View v) {
        if (v == null) {
            return 0;
        }
        Drawable bckrd = v.getBackground();
        if (bckrd == null)
            return 0;
        if (bckrd instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) bckrd;
            int colrInt = cd.getColor();
            return Color.alpha(colrInt);
        }
        return 0;
    }

    /**
     * Only TextView and its subclasses have a hint; anything else gives null.
     */
    public static String getHintText(View v) {
        CharSequence txt = null;
        if (v instanceof TextView) {
            txt = ((TextView) v).getHint();
        }
        return txt != null ? txt.toString() : null;
    }

    /**
     * Empty text is returned as "", not replaced by the hint; the hint is used only when getText()
     * is null or the view is not a TextView.
     */
    public static String getDisplayText(View v) {
        if (v instanceof TextView) {
            CharSequence txt = ((TextView) v).getText();
            if (txt != null) {
                return txt.toString();
            }
        }
        return getHintText(v);
    }

    /**
     * No background or a non-color drawable counts as transparent, so isIncludedView keeps such
     * leaves only for their other traits.
     */
    private static boolean isBackgroundTransparent(View v) {
        if (v == null) {
            return true;
        }
        final RgbaColor backgroundColor = getBackgroundColor(v);
        if (backgroundColor == null) {
            return true;
        }
        return backgroundColor.alpha == 0;
    }

    /**
     * Exact class-name check, so subclasses of DrawerLayout are not treated as drawers.
     */
    private static boolean isDrawerLayout(View v) {
        String className = v.getClass().getCanonicalName();
        return "androidx.drawerlayout.widget.DrawerLayout".equals(className);
    }


    private static boolean isImageView(View v) {
        return v instanceof ImageView;
    }

    /**
     * Non-String tags yield null.
     */
    private static String getTagString(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            return tag.toString();
        }
        return null;
    }

    /**
     * Views tagged with the String "LeapView", or whose class is in the is.leap.android.aui
     * package tree, are excluded from both the search and the tree.
     */
    private static boolean isLeapView(View v) {
        if (v == null)
            return false;
        String className = v.getClass().getCanonicalName();
        if("LeapView".equals(getTagString(v)))
            return true;
        return className != null
                && className.startsWith("is.leap.android.aui");
    }

    /**
     * Used only for childless groups, to decide whether buildGroup drops them.
     */
    private static boolean isNotInteractive(View v) {
        return !v.isClickable() && !v.isFocusable() && !v.isLongClickable();
    }

    private static boolean isTextView(View v) {
        return v instanceof TextView;
    }

    private static boolean isTextOrImage(View v) {
        return isTextView(v) || isImageView(v);
    }

}
