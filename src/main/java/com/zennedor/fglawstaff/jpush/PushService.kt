/*
 * Declares the service class that JPush needs by inheriting all of JCommonService.
 */
package com.zennedor.fglawstaff.jpush

import cn.jpush.android.service.JCommonService

class PushService: JCommonService()
