package com.prinorix.manager.configuration;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.row.Gamification;
import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;

import java.io.Serializable;
import java.util.Map;

import java8.util.Optional;

/**
 * The Row class holds a configuration for a given view of specific content. It encapsulates the endpoint source
 * of the data, configuration for how it should be viewed, and the format of thumbnails related to the content.
 *
 * <p>A configured row looks roughly like this:</p>
 * <pre>
 *     endpoint: "sections"
 *     method: "GET"
 *     parameters: ...
 *     style: "" // "grid", "table", "feed", "slider"
 *     type: ""
 *     filter: ""
 *     auto_advance: false
 *     detail: ...
 *     title: "News"
 * </pre>
 *
 * <p>Here "endpoint" and "method" describe the request, where "parameters" contains the request parameters.
 * The "style" and "type" determine how the row is presented. The "detail" holds a nested {@link Section}, if any.
 * Lastly "title" names the "Row".</p>
 *
 * @see Section
 * @see ThumbnailFormat
 */
@SuppressWarnings("unused")
public final class Row extends BaseConfigEntity implements Serializable, NetworkRequest, Cloneable {

	//relative path for endpoint for video segments
	public static final String ENDPOINT_VIDEO_SEGMENTS = "getvideosegments";

	/**
	 * Types are matched by exact, case-sensitive equals against the raw field, so a null or
	 * unknown type matches none of these.
	 */
	private static final String TYPE_NOTIFICATIONS = "notifications",
							  TYPE_COMMENTS = "comments",
							  TYPE_FAVORITES = "favorites",
							  TYPE_RECENT = "recent",
							  TYPE_PLAYLISTS = "playlists",
							  TYPE_FOLLOWERS = "followers",
							  TYPE_FOLLOWING = "following",
							  TYPE_CHARACTERS = "characters",
							  TYPE_POLL_OPTIONS = "get_poll_options";

	public static final String STYLE_SLIDER = "slider",
							  STYLE_GRID = "grid",
							  STYLE_FEED = "feed",
							  STYLE_TABLE = "table";


	@PListField("title")
	private String title;

	@PListField("type")
	private String type;

	@PListField("endpoint")
	private String endpoint;

	@PListField("method")
	private String method;

	@PListField(value = "parameters", mapOf = String.class)
	private Map<String, String> parameters;

	@PListField("style")
	private String style;

	@PListField("filter")
	private String filter;

	@PListField("auto_advance")
	private Boolean autoAdvance;

	@PListField("detail")
	private Section detail;

	@PListField(value = "redirect_parameters", mapOf = String.class)
	private Map<String, String> redirectParameters;

	@PListField("authenticated")
	private Boolean authenticated;

	@PListField("local_store")
	private Boolean localStore;

	@PListField("format")
	private String format;

	@PListField("allow_sync")
	private Boolean allowSync;

	/**
	 * The fields without a PListField annotation are not read from the configuration and are only
	 * set in code.
	 */
	private ThumbnailFormat thumbnailFormatObj;

	private boolean isInPager = false;
	private String section;

	@PListField("icon")
	private String icon;

	@PListField("insert_user_posts")
	private Boolean insertUserPosts;

	private Gamification gamification;

	@PListField("scale_factor")
	private Float scaleFactor;

	@PListField("image")
	private RowImage image;

	@PListField("link")
	private String link;

	//Rows can also have a reference object
	@PListField("reference_object")
	private CODESContentObject referenceObject;

	public void setSection(String section) {
		this.section = section;
	}

	public String getSection() {
		return section;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isInsertUserPosts() {
		// A missing "insert_user_posts" entry counts as false.
		return insertUserPosts != null && insertUserPosts;
	}

	public Gamification getGamification() {
		return gamification;
	}

	public float getScaleFactor() {
		// An unset scale factor reads as 1, so a row without "scale_factor" keeps its size
		// unchanged.
		return scaleFactor != null ? scaleFactor : 1;
	}

	/**
	 * Get the Image for this Row
	 *
	 * @return Optional --> {@link RowImage}
	 */
	public Optional<RowImage> getImage() {
		return Optional.ofNullable(image);
	}

	public String getLink() {
		return link;
	}

	public CODESContentObject getReferenceObject() {
		return referenceObject;
	}

	public void setIsInPager(boolean isInPager) {
		this.isInPager = isInPager;
	}

	public boolean getIsInPager() {
		return isInPager;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Get the type of this Row, e.g.:
	 * <ul>
	 *     <li>{@link #TYPE_CHARACTERS}</li>
	 *     <li>{@link #TYPE_COMMENTS}</li>
	 *     <li>{@link #TYPE_FOLLOWERS}</li>
	 *     <li>{@link #TYPE_FOLLOWING}</li>
	 *     <li>{@link #TYPE_FAVORITES}</li>
	 *     <li>{@link #TYPE_NOTIFICATIONS}</li>
	 *     <li>{@link #TYPE_PLAYLISTS}</li>
	 *     <li>{@link #TYPE_POLL_OPTIONS}</li>
	 *     <li>{@link #TYPE_RECENT}</li>
	 * </ul>
	 *
	 * @return The type string.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return The endpoint of the configuration that this row may refer to.
	 */
	@Override
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * This is the HTTP method that should be used when accessing this endpoint.
	 *
	 * @return The method name.
	 */
	@Override
	public String getMethod() {
		return method;
	}

	/**
	 * Retrieves the parameters of requests to {@link #getEndpoint()}.
	 *
	 * @return The (key, value) pair(s) of parameters.
	 */
	@Override
	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public Map<String, String> getExtendedParameters() {
		// The extended parameters are the same map as the "redirect_parameters" entry, not a
		// separate field.
		return redirectParameters;
	}

	/**
	 * In addition to the {@link #getType()} the style determines the type of UI to present to the user for
	 * interaction. The possible values are:
	 *
	 * <ul>
	 *     <li>{@link #STYLE_FEED}</li>
	 *     <li>{@link #STYLE_GRID}</li>
	 *     <li>{@link #STYLE_SLIDER}</li>
	 *     <li>{@link #STYLE_TABLE}</li>
	 * </ul>
	 *
	 * @return The style string, or an empty string if none is set
	 */
	public String getStyle() {
		// Only this getter maps a null style to "". The isStyle checks below compare the raw
		// field, so a null style makes all of them false.
		if(style == null) return "";
		return style;
	}

	/**
	 * @return The filter of this row.
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Indicate whether the view should be navigated automatically within paging views which utilize it.
	 *
	 * @return True or false on whether this view should auto-advance; false if not set
	 */
	public Boolean getAutoAdvance() {
		// A missing "auto_advance" entry counts as false, so this never returns null.
		if(autoAdvance == null) return false;
		return autoAdvance;
	}

	/**
	 * @return Another {@link Section} containing nested configuration data or {@code null}.
	 */
	public Section getDetail() {
		return detail;
	}

	/**
	 * @return The redirect parameters of this row or {@code null}.
	 */
	public Map<String, String> getRedirectParameters() {
		return redirectParameters;
	}

	/**
	 * @return The "authenticated" flag of this row or {@code null}.
	 */
	public Boolean getAuthenticated() {
		return authenticated;
	}

	/**
	 * @return The "local_store" flag of this row or {@code null}.
	 */
	public Boolean getLocalStore() {
		return localStore;
	}

	public ThumbnailFormat getFormat() {
		// The thumbnail format is built from "format" on first call and cached. A later change to
		// format is not picked up, and creation runs again on each call while the cached value is
		// null.
		if (thumbnailFormatObj == null) thumbnailFormatObj = ThumbnailFormatFactory.create(format);

		return thumbnailFormatObj;
	}

	/**
	 * Allow synchronization with this row's content.
	 *
	 * @return The "allow_sync" flag of this row or {@code null}.
	 */
	public Boolean getAllowSync() {
		return allowSync;
	}


	public boolean containsFavorites() {
		return TYPE_FAVORITES.equals(type);
	}

	public boolean containsPollOptions() {
		return TYPE_POLL_OPTIONS.equals(type);
	}

	public boolean containsRecents() {
		return TYPE_RECENT.equals(type);
	}

	public boolean containsComments() {
		return TYPE_COMMENTS.equals(type);
	}

	public boolean containsPlaylists() {
		return TYPE_PLAYLISTS.equals(type);
	}

	public boolean containsNotifications() {
		return TYPE_NOTIFICATIONS.equals(type);
	}

	/**
	 * Follows, comments, playlists and favorites are kept out of the cache. Recent and
	 * notification rows are still cached even though recent rows need an authenticated user.
	 */
	public boolean notSaveInCache() {
		return containsFollows() || containsComments() || containsPlaylists() || containsFavorites();
	}

	public boolean isContainCharacters() {
		return TYPE_CHARACTERS.equals(type);
	}

	public boolean containsFollows() {
		return TYPE_FOLLOWERS.equals(type) || TYPE_FOLLOWING.equals(type);
	}

	public boolean supportSwipeToRefresh() {
		// Every type other than poll options and comments, including a null type, allows swipe to
		// refresh.
		return !(TYPE_POLL_OPTIONS.equals(type) || TYPE_COMMENTS.equals(type));
	}

	public boolean forAuthenticatedUser() {
		// A row of one of these types is meant only for a signed-in user.
		return TYPE_PLAYLISTS.equals(type) || TYPE_FAVORITES.equals(type) ||
				TYPE_RECENT.equals(type);
	}

	public boolean isStyleSlider() {
		return STYLE_SLIDER.equals(style);
	}

	public boolean isStyleTable() {
		return STYLE_TABLE.equals(style);
	}

	public boolean isStyleGrid() {
		return STYLE_GRID.equals(style);
	}


	/**
	 * Object.clone copies field references, so the copy shares parameters, redirectParameters,
	 * detail, image, referenceObject and the cached thumbnail format with the original.
	 */
	@Override
	protected Row clone() throws CloneNotSupportedException {
		return (Row) super.clone();
	}


	@Override
	public boolean isValid() {
		// Every row passes validation, whichever fields are missing.
		return true;
	}

}
