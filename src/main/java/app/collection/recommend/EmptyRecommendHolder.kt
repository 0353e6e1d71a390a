/*
 * Declares a view holder that passes null as its item view.
 */
package app.collection.recommend

import app.recycler.ItemViewHolder

class EmptyRecommendHolder protected constructor() : ItemViewHolder(null)
