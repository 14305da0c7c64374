package com.fentavio.storyly.data.managers.product

/** A product a story layer can show. */
data class STRProductItem(val productId: String, val title: String)
