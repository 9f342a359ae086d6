/*
 * Holds the API and object-storage host URLs as compile-time string constants.
 */
package com.zennedor.fglawstaff.http

object HttpUrls {

    const val API_HOST = "https://api.example/law-abiding/"

    const val OSS_HOST = "https://storage.example/"
}
