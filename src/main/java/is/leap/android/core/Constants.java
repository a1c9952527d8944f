/*
 * Holds the string and int values shared across the SDK, grouped into nested static holder classes
 * by topic: visual and animation types, alignments, download states, experience types, context
 * event names, extra-property keys and values, intent keys and script prefixes. There is no logic
 * here. Most fields are final compile-time constants. The exceptions are defaultSize and the
 * IntentKeys fields, which are plain mutable statics, so one writer changes them for every reader
 * in the process.
 */
package is.leap.android.core;

/**
 * Built-in constants used across the SDK, such as ids, keys and type values.
 */
public class Constants {

    /**
     * Generic key name, kept at the top level rather than in a topic class so any class can use
     * it.
     */
    public static final String ID = "id";

    /**
     * Not final, so any code can reassign this shared default at runtime and later readers see the
     * new value instead of 240.
     */
    public static int defaultSize = 240;

        /**
         * Visual, animation and action type names.
         */
        public static class Visual{
                /**
                 * Visual type names are upper-case, and equals comparisons are case-sensitive, so
                 * "spot" would not match VISUAL_TYPE_SPOT.
                 */
                public static final String VISUAL_TYPE_SPOT = "SPOT";
                public static final String VISUAL_TYPE_TOOLTIP = "TOOLTIP";
                public static final String VISUAL_TYPE_NONE = "NONE";
                public static final String VISUAL_TYPE_DRAWER = "DRAWER";
                public static final String VISUAL_TYPE_POPUP = "POPUP";
                public static final String VISUAL_TYPE_CAROUSEL = "CAROUSEL";
                public static final String VISUAL_TYPE_FULLSCREEN = "FULLSCREEN";
                public static final String VISUAL_TYPE_BEACON = "BEACON";
                public static final String VISUAL_TYPE_LABEL = "LABEL";

        public static final String VISUAL_TYPE_PING = "PING";
        public static final String VISUAL_TYPE_FINGER_RIPPLE = "FINGER_RIPPLE";

        public static final String VISUAL_TYPE_DELIGHT = "DELIGHT";

        /**
         * These swipe values are the same strings as ANIMATION_SWIPE_* below, so an equals check
         * on a bare string cannot tell a swipe visual type from a swipe animation of the same
         * direction.
         */
        public static final String VISUAL_TYPE_SWIPE_DOWN = "SWIPE_DOWN";
        public static final String VISUAL_TYPE_SWIPE_UP = "SWIPE_UP";
        public static final String VISUAL_TYPE_SWIPE_LEFT = "SWIPE_LEFT";
        public static final String VISUAL_TYPE_SWIPE_RIGHT = "SWIPE_RIGHT";

        /**
         * The order differs from the VISUAL_TYPE_SWIPE_* group above (up before down), but each
         * pair still holds the same value.
         */
        public static final String ANIMATION_SWIPE_UP = "SWIPE_UP";
                public static final String ANIMATION_SWIPE_DOWN = "SWIPE_DOWN";
                public static final String ANIMATION_SWIPE_LEFT = "SWIPE_LEFT";
                public static final String ANIMATION_SWIPE_RIGHT = "SWIPE_RIGHT";

        public static final String VISUAL_TYPE_NOTIFICATION = "NOTIFICATION";


        /**
         * An action type kept in the same holder as the visual names, with the same upper-case
         * convention.
         */
        public static final String ACTION_TYPE_CLICK = "CLICK";



                public static final String VISUAL_TYPE_SLIDE_IN = "SLIDE_IN";
                public static final String VISUAL_TYPE_BOTTOMUP = "BOTTOMUP";
        public static final String VISUAL_TYPE_HIGHLIGHT_WITH_DESC = "HIGHLIGHT_WITH_DESC";


    }


    /**
     * Alignment values.
     */
    public static class Alignment
    {
        /**
         * Alignment values are lower-case and use snake_case for compound positions such as
         * "top_left", unlike the upper-case Visual names.
         */
        public static final String VERTICAL = "vertical";
        public static final String TOP = "top";
        public static final String BOTTOM = "bottom";
        public static final String LEFT = "left";
        public static final String RIGHT = "right";
        public static final String TOP_LEFT = "top_left";
        public static final String TOP_RIGHT = "top_right";
        public static final String BOTTOM_LEFT = "bottom_left";
        public static final String BOTTOM_RIGHT = "bottom_right";
        public static final String TOP_CENTER = "top_center";
        public static final String BOTTOM_CENTER = "bottom_center";
        public static final String LEFT_CENTER = "left_center";
        public static final String RIGHT_CENTER = "right_center";
        public static final String CENTER = "center";
        public static final String END = "end";
        public static final String START = "start";

    }


    public static class DownloadStatus{
        /**
         * Only 0 and 2 are named, so an int status that is neither value matches neither constant.
         */
        public static final int STATUS_NOT_DOWNLOADED = 0;
        public static final int STATUS_DOWNLOADED = 2;
    }



    /**
     * Experience type names.
     */
    public static class AUIExperienceType{
        /**
         * Lower-case experience type names, compared by exact string value.
         */
        public static final String DISCOVERY = "discovery";
        public static final String FLOW = "flow";
        public static final String ASSIST = "assist";
    }



    /**
     * Context event names.
     */
    public static class LeapContextEvent
    {
        /**
         * The constant name SUCCESS differs from its value, "onSuccess"; any comparison sees the
         * value.
         */
        public static final String SUCCESS = "onSuccess";
        public static final String ON_ASSIST_DETECTED = "onAssistDetected";
        public static final String ON_ASSIST_NOT_DETECTED = "onAssistNotDetected";
        public static final String ON_FLOW_MENU_START_SCREEN_DETECTED =
                "onFlowMenuStartScreenDetected";
        public static final String ON_FLOW_MENU_START_SCREEN_NOT_DETECTED =
                "onFlowMenuStartScreenNotDetected";
        public static final String ON_LEAP_CONTEXT_NOT_DETECTED = "onLeapContextNotDetected";
        public static final String CONFIG_UPDATE = "configUpdate";
        public static final String ON_PLATFORM_INJECTION_CHANGED = "onPlatformInjectionChanged";
        public static final String RESET = "reset";
    }

    /**
     * Keys and values of the extra properties of an experience.
     */
    public static class ExtraProps
    {


        /**
         * Keys in this holder are camelCase, while most of the values defined beside them are
         * lower-case words.
         */
        public static final String TOOLTIP_TYPE = "tooltipType";
        public static final String CAROUSEL_TYPE = "carouselType";

        public static final String NONE = "none";

        public static final String BEACON_RIPPLE_SIZE = "beaconRippleSize";
           /**
            * Unlike the other values in this holder, WRAP is upper-case, so a lower-case "wrap"
            * would not equal it.
            */
           public static final String WRAP_TOOLTIP_TYPE = "WRAP";



        public static final String ANIMATE_HIGHLIGHT = "animateHighlight";

        /**
         * Style values use snake_case, for example "dash_gap_with_circle".
         */
        public static final String DASH_GAP = "dash_gap";
        public static final String SOLID = "solid";
        public static final String DASH_GAP_WITH_CIRCLE = "dash_gap_with_circle";
        public static final String SOLID_WITH_CIRCLE = "solid_with_circle";

        public static final String HIGHLIGHT_TYPE = "highlightType";
        public static final String HIGHLIGHT_CIRCLE_TYPE = "circle";
        public static final String HIGHLIGHT_RECT_TYPE = "rect";
        public static final String HIGHLIGHT_CAPSULE_TYPE = "capsule";

        public static final String HIGHLIGHT_CORNER_RADIUS = "highlightCornerRadius";
        public static final String HIGHLIGHT_CONNECTOR_TYPE = "highlightConnectorType";
         public static final String HIGHLIGHT_CONNECTOR_COLOR = "highlightConnectorColor";
          public static final String HIGHLIGHT_CONNECTOR_LENGTH = "highlightConnectorLength";
                /**
                 * Stored as a String, not a number, so code that needs a numeric length must parse
                 * "12" first.
                 */
                public static final String SPOT_FIXED_CONNECTOR_LENGTH = "12";
        public static final String HIGHLIGHT_BG_SHAPE = "highlightBgShape";

    }

    /**
     * These key fields are mutable statics, not final, so a reassignment changes the key for every
     * later reader.
     */
    public static class IntentKeys
    {
        public static String flowTitleKey = "flowTitle";
        public static String projectIdKey = "projectId";
        public static String deepLinkUrlKey = "deepLinkURL";
    }

    public static class JSMaker
    {
        /**
         * All three values share the "javascript:" scheme prefix followed by a bare function name
         * with no argument list.
         */
        public static final String JS_FUNCTION_FOCUS_ELEMENT = "javascript:focus";
        public static final String JS_FUNCTION_GET_ASSIST_BOUNDS = "javascript:getAssistBounds";
        public static final String JS_FUNCTION_PERFORM_CLICK = "javascript:click";
    }
}
