/* Stand-in for the host back end: not the real host. The back end's environment handed to extensions. */
package com.yantra.shared.ycp;

public class YFSContext {
}
