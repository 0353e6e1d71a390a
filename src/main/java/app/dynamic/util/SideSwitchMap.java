package app.dynamic.util;

public final class SideSwitchMap {
    // Case index of each side, used when switching over Anchor.Options.Side.
    public static final int[] SWITCH_MAP_SIDE = new int[Anchor.Options.Side.values().length];

    static {
        // Cases start at 1 so a side left unset keeps 0 and matches no case.
        SWITCH_MAP_SIDE[Anchor.Options.Side.LEFT.ordinal()] = 1;
        SWITCH_MAP_SIDE[Anchor.Options.Side.TOP.ordinal()] = 2;
        SWITCH_MAP_SIDE[Anchor.Options.Side.RIGHT.ordinal()] = 3;
        SWITCH_MAP_SIDE[Anchor.Options.Side.BOTTOM.ordinal()] = 4;
    }
}
