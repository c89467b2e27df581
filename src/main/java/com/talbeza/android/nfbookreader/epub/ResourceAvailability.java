package com.talbeza.android.nfbookreader.epub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records resource availability.
 */
final class ResourceAvailability {

    /** A set of available resources. */
    final Set<String> available = new HashSet<String>();

    final Map<String, Set<String>> dependencies = new HashMap<String, Set<String>>();

    AvailabilityListener listener;

    /**
     * Starts with nothing available, no dependencies and no listener.
     */
    public ResourceAvailability() {}
}
