package com.zennedor.fglawstaff.http

object HttpUrls {

    const val API_HOST = "http://api.example/law-abiding/"

    const val OSS_HOST = "https://storage.example/"
}
