/*
 * Returns the first stream element that passes a predicate.
 */
package app.streams;

import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class StreamFinder {

	public static <T> T findFirstMatch(Stream<T> pStream, Predicate<T> pPredicate) {
		// If nothing matches, get throws NoSuchElementException.
		return pStream.filter(pPredicate)
		  .findFirst()
		  .get();
	}
}
