/*
 * Stand-in for the host web framework: not the real host. The merger of XAPI mashup definitions
 * that the project registers by name; the stand-in registry keeps one definition per id.
 */
package com.obbenor.ui.web.platform.mashup;

public class SCUIXAPIMashupMerger {
}
