package com.fentavio.storyly.data

import com.fentavio.storyly.data.managers.product.STRProductItem

/** One layer of a story: what it shows and the product group it belongs to, if any. */
data class LayerItem(val content: LayerContent, val productGroup: ProductGroup? = null)

/** What a layer shows; the kinds below carry the url a user action on them opens. */
interface LayerContent

data class ProductContent(val url: String?) : LayerContent
data class LinkContent(val url: String?) : LayerContent
data class PollContent(val url: String?) : LayerContent
data class TextContent(val url: String?) : LayerContent
data class ImageContent(val url: String?) : LayerContent

/** Products shown together on a layer. */
class ProductGroup(private val products: List<STRProductItem>?) {
    fun products() = products
}
