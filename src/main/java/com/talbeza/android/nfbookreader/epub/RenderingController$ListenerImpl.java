/*
 * Listener the controller attaches to every renderer it creates and to its resource availability.
 * A finished render reschedules queue processing; a usable result clears any pending request for
 * its path, notifies renderability listeners and caches the summary, while missing resources are
 * recorded per document with a pending request. When a document's resources are all published, its
 * unlocked renderers are dropped and the pending request is queued again.
 */
package com.talbeza.android.nfbookreader.epub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class RenderingController$ListenerImpl implements Renderer$RenderingListener, ResourceAvailability$AvailabilityListener {
	final RenderingController controller;
	/**
	 * Requests waiting for missing resources, keyed by document path; there is at most one per
	 * path, the newest replacing any older one.
	 */
	private final Map<String, RenderingController$RenderingRequest> pendingRequests;

	RenderingController$ListenerImpl(RenderingController controller) {
		this.controller = controller;
		this.pendingRequests = new HashMap<String, RenderingController$RenderingRequest>();
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// Processing is rescheduled first because the handler waits while any renderer is still
		// loading, so each finished render lets the next queued request start.
		this.controller.scheduleProcessing();

		if (!renderer.failed) {
			Set<String> missingResources = this.controller.findMissingResources(renderer);
			if (missingResources == null) {
				// Renderability listeners hear only about paths that had been waiting on
				// resources; a first successful render notifies no one.
				if (this.pendingRequests.remove(renderer.parameter.path) != null) {
					for (RenderingController$RenderabilityListener listener : this.controller.renderabilityListeners.keySet()) {
						if (listener != null) {
							listener.onRenderabilityChanged(renderer.parameter.path);
						}
					}
				}

				Renderer$RenderingSummary summary = renderer.renderingSummary;
				this.controller.cache.putSummary(renderer.parameter, summary);
			} else {
				// Remember the resources the document still waits for, and render it again once they are published.
				RenderingParameter rendererParam = renderer.parameter;
				ResourceAvailability availability = this.controller.resourceAvailability;
				String uri = rendererParam.path;
				// An empty set, as returned for a renderer not yet loaded, records nothing for
				// availability, so only the pending request is kept.
				if (!missingResources.isEmpty()) {
					Set<String> missingResourcesCopy = new HashSet<String>(missingResources);
					// Already published resources are dropped, since a later publish event would
					// never remove them; e.g. missing {a, b} with a already published leaves {b}.
					missingResourcesCopy.removeAll(availability.availableResources);
					Set<String> missingResources1 = availability.missingResources.get(uri);
					if (missingResources1 == null) {
						availability.missingResources.put(uri, missingResourcesCopy);
					} else {
						missingResources1.addAll(missingResourcesCopy);
					}
				}

				final PaginationType paginationType = renderer.getPaginationType();
				pendingRequests.put(rendererParam.path, new RenderingController$RenderingRequest(
						rendererParam, paginationType , null));
			}
		}
	}

	@Override
	public final void onDocumentAvailable(String uri) {
		this.controller.removeRenderers(uri);
		// The request is not removed here; it stays pending until a later successful render of the
		// path removes it.
		RenderingController$RenderingRequest request = this.pendingRequests.get(uri);
		if (request != null) {
			Renderer renderer = this.controller.findRenderer(request.parameter);
			if (renderer != null) {
				renderer.addRenderingListener(request.listener);
			} else {
				this.controller.requestQueue.add(request);
				this.controller.scheduleProcessing();
			}
		}
	}
}
