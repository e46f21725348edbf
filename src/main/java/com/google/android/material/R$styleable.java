/*
 * Holds one constant int array per styled component, each listing attribute resource ids in
 * ascending order so that an id's position in its array can serve as an index. Many ids appear in
 * several arrays but at different positions, so an index found in one array is valid only for that
 * array. There are no methods and no instance state; everything is read through the static fields.
 */
package com.google.android.material;

/**
 * Declared abstract and given only static members, so it cannot be instantiated directly and is
 * used through the class name alone.
 */
public abstract class R$styleable {
    /**
     * The values rise from left to right, as in every other array here, so inserting an id
     * anywhere but the end shifts the index of each id after it.
     */
    public static final int[] BottomSheetBehavior_Layout = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968698, 2130969106, 2130969292, 2130969293, 2130969294, 2130969431, 2130969433, 2130969434, 2130969438, 2130969520, 2130969528, 2130969533};
    /**
     * Single-element arrays, like this one, RadialViewGroup, ScrollingViewBehavior_Layout,
     * TextInputEditText and FloatingActionButton_Behavior_Layout, only have index 0.
     */
    public static final int[] Carousel = new int[]{2130968743};
    /**
     * Holds 42 ids; the pair 2130969520 and 2130969528 sits at indices 37 and 38 here.
     */
    public static final int[] Chip = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968753, 2130968754, 2130968758, 2130968759, 2130968762, 2130968763, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968777, 2130968778, 2130968779, 2130968781, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130969004, 2130969117, 2130969131, 2130969136, 2130969499, 2130969520, 2130969528, 2130969539, 2130969692, 2130969702};
    public static final int[] ClockFaceView = new int[]{2130968786, 2130968789};
    /**
     * 2130969323 is at index 1 here but at index 0 in RadialViewGroup.
     */
    public static final int[] ClockHandView = new int[]{2130968787, 2130969323, 2130969519};
    /**
     * Shares 2130968687 at index 0 with FloatingActionButton_Behavior_Layout and adds one more id
     * at index 1.
     */
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = new int[]{2130968687, 2130968688};
    public static final int[] FloatingActionButton_Behavior_Layout = new int[]{2130968687};
    public static final int[] ForegroundLinearLayout = new int[]{16843017, 16843264, 2130969102};
    public static final int[] MaterialAutoCompleteTextView = new int[]{16843296, 16843916, 2130968976, 2130969547, 2130969548, 2130969549, 2130969550};
    public static final int[] MaterialButton = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968902, 2130968986, 2130969130, 2130969132, 2130969133, 2130969134, 2130969137, 2130969138, 2130969499, 2130969520, 2130969528, 2130969591, 2130969592, 2130969747};
    public static final int[] MaterialButtonToggleGroup = new int[]{16842766, 2130968751, 2130969518, 2130969554};
    public static final int[] MaterialCalendar = new int[]{16843277, 2130968664, 2130968928, 2130968929, 2130968930, 2130968931, 2130969416, 2130969488, 2130969811, 2130969812, 2130969813};
    public static final int[] MaterialCalendarItem = new int[]{16843191, 16843192, 16843193, 16843194, 2130969160, 2130969172, 2130969173, 2130969180, 2130969181, 2130969186};
    /**
     * 2130968733 is at index 5 and 2130969786 at index 10 here, while MaterialRadioButton holds
     * the same two at indices 0 and 1.
     */
    public static final int[] MaterialCheckBox = new int[]{16843015, 2130968724, 2130968726, 2130968728, 2130968729, 2130968733, 2130968744, 2130968760, 2130969007, 2130969014, 2130969786};
    public static final int[] MaterialRadioButton = new int[]{2130968733, 2130969786};
    /**
     * Contains only the pair 2130969520 and 2130969528, at indices 0 and 1; the same pair is at 37
     * and 38 in Chip and at 6 and 7 in SideSheetBehavior_Layout, so code reading them must use the
     * index for the array it passed.
     */
    public static final int[] MaterialShape = new int[]{2130969520, 2130969528};
    public static final int[] MaterialTextAppearance = new int[]{16843958, 16844159, 2130969269};
    public static final int[] MaterialTextView = new int[]{16842804, 16844159, 2130969269};
    public static final int[] MaterialToolbar = new int[]{2130969288, 2130969290, 2130969409, 2130969600, 2130969733};
    public static final int[] RadialViewGroup = new int[]{2130969323};
    public static final int[] ScrollingViewBehavior_Layout = new int[]{2130968694};
    public static final int[] ShapeAppearance = new int[]{2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907};
    public static final int[] SideSheetBehavior_Layout = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968689, 2130968896, 2130969520, 2130969528};
    public static final int[] SnackbarLayout = new int[]{16843039, 2130968610, 2130968633, 2130968661, 2130968664, 2130968665, 2130968986, 2130969343, 2130969520, 2130969528};
    public static final int[] TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969088, 2130969098, 2130969652, 2130969701};
    public static final int[] TextInputEditText = new int[]{2130969696};
    /**
     * The largest array here, built from ascending runs with gaps; for example, 2130968707 through
     * 2130968717 take consecutive indices 7 to 17.
     */
    public static final int[] TextInputLayout = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968916, 2130968917, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969015, 2130969016, 2130969019, 2130969112, 2130969113, 2130969114, 2130969115, 2130969121, 2130969122, 2130969123, 2130969124, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969457, 2130969458, 2130969459, 2130969476, 2130969477, 2130969478, 2130969520, 2130969528, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969604, 2130969605, 2130969606};
    /**
     * 16842804 is at index 0 here, as it is in Chip and MaterialTextView.
     */
    public static final int[] ThemeEnforcement = new int[]{16842804, 2130969002, 2130969003};
}
