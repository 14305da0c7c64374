/*
 * Sends a user's action on a story layer to one callback, which each implementer supplies, with
 * the URL resolved from the layer's content type and the products from its product group.
 */
package com.fentavio.storyly.storylypresenter.storylylayer

import com.fentavio.storyly.data.ImageContent
import com.fentavio.storyly.data.LayerItem
import com.fentavio.storyly.data.LinkContent
import com.fentavio.storyly.data.PollContent
import com.fentavio.storyly.data.ProductContent
import com.fentavio.storyly.data.ProductGroup
import com.fentavio.storyly.data.TextContent
import com.fentavio.storyly.data.managers.product.STRProductItem

/**
 * Implementers only provide the callback; the default handleUserAction works out its arguments and
 * invokes it.
 */
internal interface LayerActionHandler {
    /**
     * The URL is null when none is passed and the content is none of the five handled types; the
     * products are null when none are passed and the layer has no product group.
     */
    val onUserActionClicked: (layerItem: LayerItem, actionUrl: String?, productItems: List<STRProductItem>?) -> Unit

    // Missing url or products fall back to the ones carried by the layer itself
    fun handleUserAction(layerItem: LayerItem, url: String? = null, productItems: List<STRProductItem>? = null) = onUserActionClicked(layerItem, url ?: when (val content = layerItem.content) {
        is ProductContent -> content.url
        is LinkContent -> content.url
        is PollContent -> content.url
        is TextContent -> content.url
        is ImageContent -> content.url
        else -> null
    }, productItems ?: layerItem.productGroup?.products())
}
