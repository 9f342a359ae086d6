/*
 * Declares the staff app's Retrofit endpoints: each method binds one HTTP verb and relative path
 * to an Observable of HttpResult that wraps the decoded payload type. Calling a method sends
 * nothing; Retrofit makes the request when the returned Observable is subscribed, which
 * HttpRequest.send does after composing it with RxHelper. Every GET, DELETE and PUT method carries
 * its arguments in the query string, while every POST is FormUrlEncoded and sends them as a form
 * body. Most methods take a HashMap whose keys become the parameter names, so each caller chooses
 * the parameters a call sends.
 */
package com.zennedor.fglawstaff.http

import com.zennedor.fglawstaff.entity.AssistantBean
import com.zennedor.fglawstaff.entity.AuditBeanEntity
import com.zennedor.fglawstaff.entity.AuditMsgBeanEntity
import com.zennedor.fglawstaff.entity.ChatRecord
import com.zennedor.fglawstaff.entity.ChatRecordBeanEntity
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.entity.ContractLogBeanEntity
import com.zennedor.fglawstaff.entity.ContractVersionBeanEntity
import com.zennedor.fglawstaff.entity.ExecutorBeanEntity
import com.zennedor.fglawstaff.entity.GaogaoBeanEntity
import com.zennedor.fglawstaff.entity.HomeInfoBeanEntity
import com.zennedor.fglawstaff.entity.KnowLedgeBeanEntity
import com.zennedor.fglawstaff.entity.KnowLedgeInfoBeanEntity
import com.zennedor.fglawstaff.entity.KnowLedgeTypeBeanEntity
import com.zennedor.fglawstaff.entity.LegalTeamMemberBeanEntity
import com.zennedor.fglawstaff.entity.LoginBeanEntity
import com.zennedor.fglawstaff.entity.MsgUnreadNumBeanEntity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.entity.OssKeyEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.entity.StaffBeanEntity
import com.zennedor.fglawstaff.entity.StaffStatisticsBeanEntity
import com.zennedor.fglawstaff.entity.SysCodeBeanEntity
import com.zennedor.fglawstaff.entity.TeamMemberBeanEntity
import com.zennedor.fglawstaff.entity.TypeBeanEntity
import com.zennedor.fglawstaff.entity.TypeTreeBeanEntity
import com.common.myapplibrary.network.HttpResult

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every path here has no leading slash, so Retrofit resolves it against the path of the base URL
 * rather than replacing that path; a leading slash would drop any path segment the base URL has.
 */
interface HttpService {

     /*****************************************************************     系统  ****************************************************************/

     /**
      * 添加客户入群
      */
     @FormUrlEncoded
     @POST("im/member/addTeamClient")
     fun addTeamClient(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * Takes no arguments, so this is a bare GET; the storage details come back decoded into one
      * OssKeyEntity.
      */
     @GET("plugins/oss/getOssInfo")
     fun getOss(): Observable<HttpResult<OssKeyEntity>>

     /**
      * 助理添加团队成员 （社团聊天）
      */
     @POST("im/member/addTeamMember")
     @FormUrlEncoded
     fun addTeamMember(@Field("forumMemberJson") forumMemberJson: String): Observable<HttpResult<String>>

     /**
      * Works like addTeamMember: the members travel as one JSON string in the single form field
      * forumMemberJson, so the caller must serialize them first, and Retrofit form-encodes the
      * whole string as one value.
      */
     @POST("im/member/removeTeamMember")
     @FormUrlEncoded
     fun removeTeamMember(@Field("forumMemberJson") forumMemberJson: String): Observable<HttpResult<String>>

     /**
      * DELETE sends the map as query parameters with no body; Retrofit rejects a null key or value
      * in a QueryMap with IllegalArgumentException when it builds the request.
      */
     @DELETE("app/summary/deleteEntity")
     fun deleteEntity(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * Unlike the other list endpoints, this one declares a concrete ArrayList, so the caller can
      * modify the decoded list without copying it first.
      */
     @GET("back/staff/work/getWorkStaffList")
     fun getWorkStaffList(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<ArrayList<AssistantBean>>>

     /**
      * Despite its get prefix, this POSTs the map as a form body to add a summary log, and the
      * reply payload is decoded only as a String.
      */
     @FormUrlEncoded
     @POST("app/summary/addSummaryLog")
     fun getContractAddLog(@FieldMap parms: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * Reads logs under the same app/summary prefix as getContractAddLog and deleteEntity, and
      * decodes them as a list of ContractLogBeanEntity.
      */
     @GET("app/summary/findListByContractId")
     fun getContractLogList(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<List<ContractLogBeanEntity>>>

     /**
      * The path names a list, but the payload is decoded as a single ContractVersionBeanEntity
      * rather than a List.
      */
     @GET("app/contract/getContractVersionsList")
     fun getContractVersionsList(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<ContractVersionBeanEntity>>

     /**
      * Codes are looked up by whatever keys the map holds; Retrofit URL-encodes each key and
      * value, so callers pass them unencoded.
      */
     @GET("app/code/findCodeList")
     fun getSysCode(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<SysCodeBeanEntity>>>

     /**
      * Returns a PageBean wrapper around GaogaoBeanEntity items rather than a bare list; because
      * the map is the only argument, any paging parameters must go in it.
      */
     @GET("app/common/getGroupMessageListPage")
     fun getMsgList(@QueryMap params: HashMap<String, String>): Observable<HttpResult<PageBean<GaogaoBeanEntity>>>

     /**
      * Shares the app/common prefix with getMsgList and getCode; the count comes back as one
      * MsgUnreadNumBeanEntity object.
      */
     @GET("app/common/getGroupUnreadNum")
     fun getMsgUnreadNum(@QueryMap params: HashMap<String, String>): Observable<HttpResult<MsgUnreadNumBeanEntity>>

     /**
      * A GET whose query parameters come from the map and whose payload is decoded as a plain
      * String rather than an entity.
      */
     @GET("app/common/getSecurityCode")
     fun getCode(@QueryMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 获取登陆用户信息
      */
     @GET("app/account/getLoginInfo")
     fun getUserInfo(): Observable<HttpResult<LoginBeanEntity>>

     /**
      * 用户登陆
      */
     @GET("app/account/loginPassword")
     fun login(@QueryMap params: HashMap<String, String>): Observable<HttpResult<LoginBeanEntity>>

     /**
      * 修改用户个人信息
      */
     @FormUrlEncoded
     @POST("app/account/changeUserInfo")
     fun changeUserInfo(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 用户信息反馈
      */
     @FormUrlEncoded
     @POST("app/common/submitFeedback")
     fun submitFeedback(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 修改登陆帐号
      */
     @FormUrlEncoded
     @POST("app/account/changeAccountApp")
     fun changeAccount(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 修改登陆密码
      */
     @FormUrlEncoded
     @POST("app/account/changePasswordApp")
     fun changePassword(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 用户退出登陆
      */
     @FormUrlEncoded
     @POST("app/account/exitLoginApp")
     fun exitLogin(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 获取消息历史记录
      */
     @GET("im/manage/getChattingLogList")
     fun getChattingLogListPage(@QueryMap params: HashMap<String, String>): Observable<HttpResult<ChatRecord>>

     /**
      * 获取搜索消息历史记录
      */
     @GET("im/manage/getSearchChattingLogListPage")
     fun getSearchChattingLogListPage(@QueryMap params: HashMap<String, String>): Observable<HttpResult<PageBean<ChatRecordBeanEntity>>>

     /**
      * The name suggests paging, but the reply is decoded as a plain List, not a PageBean, so no
      * paging wrapper is parsed from it.
      */
     @GET("im/manage/getJoinContractList")
     fun getContractPage(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<ContractInfoBeanEntity>>>

     /**
      * 查询员工所在团队员工
      */
     @GET("staff/staffHome/getTeamStaffList")
     fun getTeamStaffList(): Observable<HttpResult<List<StaffBeanEntity>>>

     /**
      * Statistics come back as a list of StaffStatisticsBeanEntity, filtered by whatever the query
      * map carries; getTeamStaffList above takes no parameters at all.
      */
     @GET("staff/staffHome/getStaffStatistics")
     fun getStaffStatistics(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<List<StaffStatisticsBeanEntity>>>

     /**
      * This and getTeamMemberList use neighbouring im/member paths but decode into different
      * types, TeamMemberBeanEntity here and LegalTeamMemberBeanEntity there, so one cannot stand
      * in for the other.
      */
     @GET("im/member/getTeamMember")
     fun getTeamMember(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<TeamMemberBeanEntity>>>

     /**
      * Returns LegalTeamMemberBeanEntity items from the same im/member prefix that addTeamMember
      * and removeTeamMember post to.
      */
     @GET("im/member/getTeamMemberList")
     fun getTeamMemberList(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<LegalTeamMemberBeanEntity>>>

     /*****************************************************************     审核        ****************************************************************/

     /**
      * 获取审核消息列表
      */
     @GET("staff/audit/getAuditMessageListPage")
     fun getAuditMessageListPage(@QueryMap params: HashMap<String, String>): Observable<HttpResult<PageBean<AuditMsgBeanEntity>>>

     /**
      * 待审核任务
      */
     @GET("staff/audit/getWaitForReviewList")
     fun getWaitForReviewList(): Observable<HttpResult<List<AuditBeanEntity>>>

     /**
      * 根据审核类型获取下一个执行人集合
      */
     @GET("staff/audit/getNextExecutor")
     fun getNextExecutor(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<ExecutorBeanEntity>>>

     /**
      * 提交个性化审核申请
      */
     @FormUrlEncoded
     @POST("staff/audit/submitDiyAuditBeg")
     fun submitDiyAuditBeg(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 通过或驳回 个性化审核
      */
     @FormUrlEncoded
     @POST("staff/audit/auditDiyAuditLog")
     fun auditDiyAuditLog(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * This PUT has only a QueryMap, so its parameters go in the URL, and Retrofit sends an empty
      * body because PUT requires one. deleteKnowledge and auditKnowledge work the same way, and
      * the payload is typed as Any, so no entity is mapped from the reply.
      */
     @PUT("staff/audit/affirmDiyExecute")
     fun affirmDiyExecute(@QueryMap parms: HashMap<String, String>): Observable<HttpResult<Any>>

     /*****************************************************************     工单        ****************************************************************/

     /**
      * 创建工单
      */
     @POST("staff/work/createWorkOrder")
     @FormUrlEncoded
     fun createWorkOrder(@FieldMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 工单管理
      */
     @GET("staff/work/getStaffWorkPage")
     fun getStaffWorkPage(@QueryMap params: HashMap<String, String>): Observable<HttpResult<PageBean<OrderBeanEntity>>>

     /**
      * 查询工单详情
      */
     @GET("staff/work/getStaffWorkOrderInfo")
     fun getStaffWorkInfo(@QueryMap params: HashMap<String, String>): Observable<HttpResult<OrderBeanEntity>>

     /**
      * 根据工单类型查询工单 （用于查询未分配的 委托人自己申请的 和 法务或助理自己执行的工单）
      */
     @GET("staff/work/getTreeWorkList")
     fun getTreeInfoByType(@QueryMap params: HashMap<String, String>): Observable<HttpResult<TypeTreeBeanEntity>>

     /**
      * 根据上级查询工单类型
      */
     @GET("app/common/getTreeInfoByType")
     fun getStaffWorkType(@QueryMap params: HashMap<String, String>): Observable<HttpResult<List<TypeBeanEntity>>>

     /**
      * 工单提醒委托人
      */
     @FormUrlEncoded
     @POST("staff/work/pmSendUrge")
     fun pmSendUrge(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 支付提醒
      */
     @FormUrlEncoded
     @POST("staff/work/payUrgentExpenses")
     fun payUrgentExpenses(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 工单成交 flowPay 1支付  0分配
      */
     @FormUrlEncoded
     @POST("staff/work/payFlowExpenses")
     fun payFlowExpenses(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 订单修改
      */
     @FormUrlEncoded
     @POST("staff/work/updateWorkOrder")
     fun updateWorkOrder(@FieldMap parms: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 完成工单
      */
     @POST("staff/work/finishWorkOrder")
     @FormUrlEncoded
     fun finishWorkOrder(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 转派订单接受轨迹
      */
     @POST("staff/work/attorneySaveFlowLog")
     @FormUrlEncoded
     fun addOrderFlowLog(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 处理工单 ccType  默认 1 转发  2 参与
      */
     @POST("staff/work/disposeWorkOrder")
     @FormUrlEncoded
     fun disposeWorkOrder(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 拒绝工单
      */
     @POST("staff/work/refuseWorkOrder")
     @FormUrlEncoded
     fun refuseWorkOrder(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 工作台 促成工作单评级
      */
     @POST("im/manage/createForumEvaluate")
     @FormUrlEncoded
     fun createForumEvaluate(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

     /**
      * 查询续签合同列表
      */
     @GET("staff/contract/getContractWorkList")
     fun getContractWorkList(@QueryMap params: HashMap<String, String>): Observable<HttpResult<ContractInfoBeanEntity>>

     /**
      * 查询待办数量和助理状态
      */
     @GET("staff/staffHome/getStaffHomeInfo")
     fun getHomeInfo(): Observable<HttpResult<HomeInfoBeanEntity>>

     /*****************************************************************     知识库        ****************************************************************/

     /**
      * 根据编号查询类型
      */
     @GET("staff/knowledge/getKnowLedgeTypeList")
     fun getKnowledgeType(@Query("place") place: String): Observable<HttpResult<List<KnowLedgeTypeBeanEntity>>>

     /**
      * 获取知识库列表
      */
     @GET("staff/knowledge/getStaffKnowLedgePage")
     fun getKnowledgeList(@QueryMap params: HashMap<String, String>): Observable<HttpResult<PageBean<KnowLedgeBeanEntity>>>

     /**
      * 获取知识详情
      */
     @GET("staff/knowledge/getStaffKnowLedgeInfo")
     fun getKnowledgeDetails(@QueryMap params: HashMap<String, String>): Observable<HttpResult<KnowLedgeInfoBeanEntity>>

     /**
      *  删除知识
      */
     @PUT("staff/knowledge/switchoverRecycleState")
     fun deleteKnowledge(@QueryMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 审核知识
      */
     @PUT("staff/knowledge/auditKnowledge")
     fun auditKnowledge(@QueryMap params: HashMap<String, String>): Observable<HttpResult<Any>>

     /**
      * 增加/修改知识
      */
     @POST("staff/knowledge/changeKnowledge")
     @FormUrlEncoded
     fun editKnowledge(@FieldMap params: HashMap<String, Any>): Observable<HttpResult<Any>>

     /*****************************************************************     合同        ****************************************************************/

     /**
      * 查询合同信息
      */
     @GET("staff/contract/getContractInfo")
     fun getContractInfo(@QueryMap params: HashMap<String, String>): Observable<HttpResult<ContractInfoBeanEntity>>

     /**
      * 合同续签
      */
     @POST("staff/contract/staffContractRenew")
     @FormUrlEncoded
     fun staffContractRenew(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

}
