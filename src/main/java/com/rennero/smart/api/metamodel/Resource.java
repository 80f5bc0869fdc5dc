package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * An API resource: its root segment, its child segments, the data source it lives in (null = the tenant's) and
 * the filter criteria always applied to its reads.
 */
public class Resource {

	private final String id;
	private final String dataContext;
	private final Segment rootSegment;
	private final List<Segment> segments;
	private final List<String> defaultFilter;

	public Resource(String id, String dataContext, Segment rootSegment, List<Segment> segments,
			List<String> defaultFilter) {
		this.id = id;
		this.dataContext = dataContext;
		this.rootSegment = rootSegment;
		this.segments = segments;
		this.defaultFilter = defaultFilter;
	}

	/**
	 * @return a copy of the resource holding only the attributes that apply to the vertical and market
	 */
	public static Resource createFilteredResource(Resource resource, int verticalId, int marketId) {
		List<Segment> children = new ArrayList<Segment>();
		for (Segment segment : resource.segments) {
			children.add(segment.filter(verticalId, marketId));
		}
		return new Resource(resource.id, resource.dataContext, resource.rootSegment.filter(verticalId, marketId),
				children, new ArrayList<String>(resource.defaultFilter));
	}

	public String getId() {
		return id;
	}

	public String getDataContext() {
		return dataContext;
	}

	public Segment getRootSegment() {
		return rootSegment;
	}

	public List<Segment> getSegments() {
		return segments;
	}

	/**
	 * @return the root or child segment of that name, or null
	 */
	public Segment getSegment(String name) {
		// The root is checked first, so a child segment with the root's name is never returned.
		if (rootSegment.getName().equals(name)) {
			return rootSegment;
		}
		for (Segment segment : segments) {
			if (segment.getName().equals(name)) {
				return segment;
			}
		}
		return null;
	}

	public List<String> getDefaultFilter() {
		return defaultFilter;
	}
}
