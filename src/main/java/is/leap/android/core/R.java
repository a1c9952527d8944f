package is.leap.android.core;

public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int leap_dialog_root = 0x7f090144;
        public static final int decor_leap_dialog_root = 0x7f0900c7;
    }
}
