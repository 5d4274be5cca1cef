/*
 * Holds three values of any types, fixed at construction and read back through getters;
 * HistoryAdapter uses an Address as the first value and a name as the second.
 */
package unnamed;

/** Three values kept together: a past trip's place, its name and its time (History). */
public class FareCacheEntry<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public FareCacheEntry(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}
}
