/*
 * Composes the given Observable with RxHelper.observableIO2Main(context) and subscribes the
 * observer, so results reach the caller only through that observer.
 */
package com.zennedor.fglawstaff.http

import android.content.Context

import com.common.myapplibrary.network.RxHelper

import io.reactivex.Observable
import io.reactivex.Observer

object HttpRequest {

    fun <T> send(context: Context, observable: Observable<T>, observer: Observer<T>) {
        observable.compose(RxHelper.observableIO2Main(context)).subscribe(observer)
    }

}
