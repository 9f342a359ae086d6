/*
 * Generic page wrapper: total, pages and current start at 0; records may be null.
 */
package com.zennedor.fglawstaff.entity

class PageBean<T> {

     var total: Int = 0
    var pages: Int = 0
    var current: Int = 0
    var records: List<T>? = null


 }
