/*
 * Declares an empty type with no fields, so only its class carries meaning.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

public class TvCategorySelectionUpdateEvent {
}
