/*
 * Holds mutable availability state: a set of available resource names, a map from string keys to
 * sets of missing resources, and a listener.
 */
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
    final Set<String> availableResources = new HashSet<String>();

    final Map<String, Set<String>> missingResources = new HashMap<String, Set<String>>();

    ResourceAvailability$AvailabilityListener listener;

    public ResourceAvailability() {}
}
