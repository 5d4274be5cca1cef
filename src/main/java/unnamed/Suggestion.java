/*
 * An immutable value that SuggestionAdapter builds from one autocomplete prediction. The title and
 * message are the prediction's main and secondary text.
 */
package unnamed;

/**
 * A place the typed text may mean (Google's place autocomplete): a place with its place id and
 * reference, or a road (no place id) whose point the member should confirm on the map.
 */
public class Suggestion {
	private final String placeId, reference, title, message;
	/**
	 * Set when the prediction's types include route.
	 */
	private final boolean road;

	Suggestion(String placeId, String reference, String title, String message, boolean road) {
		this.placeId = placeId;
		this.reference = reference;
		this.title = title;
		this.message = message;
		this.road = road;
	}

	public String getPlaceId() {
		return placeId;
	}

	public String getReference() {
		return reference;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/** A road only: its point is the geocoder's guess, so the member confirms it. */
	public boolean needsConfirm() {
		return road;
	}
}
