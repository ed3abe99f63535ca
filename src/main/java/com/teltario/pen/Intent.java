package com.teltario.pen;

/** Applications can register #ACTION_PEN_EVENT to receive related Intents. The valid
 * values of #EXTRA_PEN_STATE in #ACTION_PEN_EVENT are:
 * <ul>
 *   <li>#EXTRA_PEN_STATE_PLUG_IN
 *   <li>#EXTRA_PEN_STATE_PLUG_OUT
 * </ul>
 */

public class Intent {
    /**
     * Broadcast action; receivers read EXTRA_PEN_STATE from it to tell plug-in from plug-out.
     */
    public static final String ACTION_PEN_EVENT = "com.teltario.pen.action.PEN_EVENT";

    public static final String EXTRA_PEN_STATE = "com.teltario.pen.extra.PEN_STATE";
    public static final int EXTRA_PEN_STATE_PLUG_IN = 0x00000001;
    /**
     * Plug-out is zero, so a reader that defaults a missing extra to 0 sees it as plug-out.
     */
    public static final int EXTRA_PEN_STATE_PLUG_OUT = 0x00000000;
}
