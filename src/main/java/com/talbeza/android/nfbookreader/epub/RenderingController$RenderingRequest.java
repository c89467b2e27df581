/*
 * A queued request to render a parameter with a pagination type; the listener, null for requests
 * kept while resources are missing, is attached to the renderer once it is created.
 */
package com.talbeza.android.nfbookreader.epub;

final class RenderingController$RenderingRequest {
	public final RenderingParameter parameter;
	public final PaginationType paginationType;
	public final Renderer$RenderingListener listener;

	public RenderingController$RenderingRequest(RenderingParameter parameter, PaginationType paginationType, Renderer$RenderingListener listener) {
		this.parameter = parameter;
		this.paginationType = paginationType;
		this.listener = listener;
	}
}
