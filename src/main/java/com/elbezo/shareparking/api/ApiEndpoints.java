/*
 * Holds the app's network addresses as public static strings: absolute web-page and service URLs
 * built from a few root strings, plus relative API routes formed by joining apiPrefix with a path.
 * Java runs these initializers once, top to bottom, when the class is first used, so each derived
 * field keeps the text its roots held at that moment. Later assignments to a root such as
 * wwwRootUrl or apiPrefix leave the already-built strings unchanged, and since no field is final,
 * any code can reassign any of them. The one method builds a Weixin web OAuth authorize link whose
 * redirect target is a share page under wwwRootUrl.
 */
package com.elbezo.shareparking.api;

import java.net.URLEncoder;

public class ApiEndpoints {

    /**
     * No initializer in this class reads wwwBaseUrl or wwwDefaultUrl; the www pages below are
     * built from wwwRootUrl or wwwHostUrl instead, so changing these two affects only code that
     * reads them directly.
     */
    public static String wwwBaseUrl = "https://www.parkingapp.example/";
    /**
     * pmBaseUrl feeds only the two account-cancellation pages, while the other protocol pages are
     * built from pmDefaultUrl, so the two pm fields can diverge without breaking either group.
     */
    public static String pmBaseUrl = "https://pm.parkingapp.example/";
    public static String wwwDefaultUrl = "https://www.parkingapp.example/";
    public static String pmDefaultUrl = "https://pm.parkingapp.example/";

    /**
     * wwwRootUrl must end with a slash, because the fields below append paths such as
     * "parkingapp/" with no separator; elbezoUrl, for example, is the root text followed directly
     * by "parkingapp/".
     */
    public static String wwwRootUrl = "https://www.parkingapp.example/";
    /**
     * apiPrefix carries no leading or trailing slash and each route adds its own "/path", so
     * smsLoginUrl becomes "app/sms/login", a relative path with no host that needs a base URL in
     * front before it can be requested.
     */
    public static String apiPrefix = "app";
    public static String elbezoUrl = wwwRootUrl + "parkingapp/";
    /**
     * wwwHostUrl copies wwwRootUrl's value at class init; from then on the two are separate
     * fields, and the join, abetment and load-app pages read wwwHostUrl rather than the root.
     */
    public static String wwwHostUrl = wwwRootUrl;
    /**
     * h5Prefix is prepended to the h5app page paths (xnh, others-pay share, activity); its value
     * is baked into those strings when the class initializes, so reassigning it later changes none
     * of them.
     */
    public static String h5Prefix = "";
    /**
     * alipayQrUrl is a standalone absolute address; no initializer in this class builds on it.
     */
    public static String alipayQrUrl = "https://qr.alipay.com";

    // domain config
    public static String domainListUrl = wwwRootUrl + "app/v3/domain/list";

    /**
     * The query string is stored as part of the URL, so anything appending more parameters must
     * join with "&" rather than "?".
     */
    public static String joinPageUrl = wwwHostUrl + "parkingapp/weixin/001/join.html?from=singlemessage&isappinstalled=0";
    public static String abetmentPageUrl = wwwHostUrl + "/parkingapp/weixin/001/abetment.html?channel=APP";
    /**
     * These two cancellation pages are the only ones built from pmBaseUrl; the pages from
     * costDescriptionPageUrl on use pmDefaultUrl.
     */
    public static String accountCancellationPageUrl = pmBaseUrl + "ad/protocol/AccountCancellationInstructions.html";
    public static String appAccountCancellationPageUrl = pmBaseUrl + "ad/protocol/AppAccountCancellationInstructions.html";
    public static String costDescriptionPageUrl = pmDefaultUrl + "ad/protocol/CostDescription.html";
    public static String ownerShareSpecPageUrl = pmDefaultUrl + "ad/protocol/OwnerShareSpecification.html";
    public static String shareParkingGuidePageUrl = pmDefaultUrl + "ad/protocol/ShareParkingSpaceGuide.html";
    public static String userGuidePageUrl = pmDefaultUrl + "ad/protocol/UserGuide.html";
    public static String softwareLicensePageUrl = pmDefaultUrl + "ad/protocol/softwareLicenseAgreement.html";

    // 隐私政策
    public static String privacyPageUrl = pmDefaultUrl + "ad/protocol/privacy.html";
    // 加价收费说明
    public static String additionalChargePageUrl = pmDefaultUrl + "ad/protocol/additionalCharge.html?channel=APP";

    /**
     * wwwHomeUrl is its own literal rather than a copy of wwwRootUrl, so a later change to the
     * root does not reach it.
     */
    public static String wwwHomeUrl = "https://www.parkingapp.example/";

    /**
     * This page carries isappinstalled=1 while joinPageUrl carries 0; both flags are fixed text
     * inside the strings.
     */
    public static String loadAppPageUrl = wwwHostUrl + "parkingapp/weixin/001/loadAPP.html?from=singlemessage&isappinstalled=1";
    public static String okmineUrl = "http://www.okmine.net/?6500000000220700_97";

    /**
     * The promotionId, share and exit query values are fixed in the stored string; callers get the
     * page with exactly these parameters.
     */
    public static String xnhPageUrl = h5Prefix + "h5app/views/h5/other-petroleum/xnh.html?promotionId=0&share=0&exit=1";

    // 授权登录等
    public static String smsLoginUrl     = apiPrefix + "/sms/login";
    public static String smsPasswdUrl    = apiPrefix + "/sms/passwd";
    public static String smsSignupUrl    = apiPrefix + "/sms/signup";
    public static String smsMobileChangeUrl = apiPrefix + "/sms/mobileChange";
    public static String userLogin2Url   = apiPrefix + "/user/login2";
    public static String userRegUrl      = apiPrefix + "/user/reg";
    public static String userMobileChangeUrl = apiPrefix + "/user/mobileChange";
    public static String userLogoutUrl   = apiPrefix + "/user/logout";

    public static String userPasswdUrl = apiPrefix + "/user/passwd";
    public static String userAddPasswordUrl = apiPrefix + "/user/addPassword";

    /**
     * Route fields are bare strings with no HTTP method or parameters attached; the path alone
     * tells variants apart, as with parkVersion2Url ending in "getVersion2".
     */
    public static String parkListUrl     = apiPrefix + "/park/list";
    public static String parkSearchUrl   = apiPrefix + "/park/search";
    public static String parkVersion2Url = apiPrefix + "/park/getVersion2";

    public static String orderListUrl    = apiPrefix + "/order/list";
    public static String orderDetailUrl  = apiPrefix + "/order/detail";
    public static String orderDetailForOwnerUrl  = apiPrefix + "/order/detailForOwner";
    public static String orderCancelUrl  = apiPrefix + "/order/cancel";
    public static String orderRebookUrl  = apiPrefix + "/order/rebook";

    public static String spaceRecommendUrl = apiPrefix + "/space/recommend";
    public static String spaceListUrl = apiPrefix + "/space/list";
    public static String orderSubmitUrl = apiPrefix + "/order/submit";

    public static String plateListUrl = apiPrefix + "/plate/list";
    public static String platecodeListUrl = apiPrefix + "/platecode/list";
    public static String plateAddUrl = apiPrefix + "/plate/add";
    public static String plateDelUrl = apiPrefix + "/plate/del";

    public static String spaceSharesUrl  = apiPrefix + "/space/shares";
    public static String spaceAddUrl = apiPrefix + "/space/add";
    public static String parkAllUrl = apiPrefix + "/park/all";
    public static String spaceGetUrl = apiPrefix + "/space/get";
    public static String listingAddUrl = apiPrefix + "/listing/add";
    public static String listingCancelUrl = apiPrefix + "/listing/cancel";
    public static String listingExtendUrl = apiPrefix + "/listing/extend";

    public static String listingExcludeEditUrl = apiPrefix + "/listing/excludeEdit";
    /**
     * The field name says date edit but the route it holds is "app/listing/dateEditVersion2", so
     * the versioned server path is what gets called.
     */
    public static String listingDateEditUrl = apiPrefix + "/listing/dateEditVersion2";
    public static String listingWeekEditUrl = apiPrefix + "/listing/weekEdit";
    public static String listingPriceEditUrl = apiPrefix + "/listing/priceEdit";

    public static String indexParksCountUrl = apiPrefix + "/index/parks/count";
    public static String indexOrderUrl = apiPrefix + "/index/order";
    /**
     * indexRecommendUrl resolves to the "recommendV3" route even though its field name carries no
     * version.
     */
    public static String indexRecommendUrl = apiPrefix + "/index/recommendV3";
    public static String indexInfoUrl = apiPrefix + "/index/info";

    public static String balanceGetUrl = apiPrefix + "/balance/get";
    public static String newBalanceAndCouponUrl = apiPrefix + "/user/newBalanceAndCoupon";

    public static String rechargeGetUrl = apiPrefix + "/recharge/get";
    public static String balanceRechargeUrl = apiPrefix + "/balance/recharge";

    public static String transactionListUrl = apiPrefix + "/transaction/list";
    public static String incomeListUrl = apiPrefix + "/transaction/income/list";
    public static String bankcardGetUrl = apiPrefix + "/bankcard/get";
    public static String withdrawSubmitUrl = apiPrefix + "/withdraw/submit";
    public static String bankListUrl = apiPrefix + "/bank/list";
    public static String bankcardDeleteUrl = apiPrefix + "/bankcard/delete";
    public static String bankcardBindUrl = apiPrefix + "/bankcard/bind";
    public static String withdrawListUrl = apiPrefix + "/withdraw/list";

    public static String couponDetailUrl = apiPrefix + "/coupon/detail";
    public static String couponNewListUrl = apiPrefix + "/coupon/newList";
    public static String couponInstructionUrl = apiPrefix + "/coupon/instruction";

    public static String addressListUrl = apiPrefix + "/address/list";
    public static String addressDeleteUrl = apiPrefix + "/address/delete";
    public static String addressAddUrl = apiPrefix + "/address/add";

    public static String invoiceSubmitUrl = apiPrefix + "/invoice/submit";
    public static String invoiceHistoryUrl = apiPrefix + "/invoice/history";
    public static String versionUpdateUrl = apiPrefix + "/version/update";

    public static String bannerListUrl = apiPrefix + "/banner/list";
    public static String indexCitiesUrl = apiPrefix + "/index/cities";

    public static String devtokenAddUrl = apiPrefix + "/devtoken/add";
    public static String devtokenRemoveUrl = apiPrefix + "/devtoken/remove";

    public static String feedbackAddUrl = apiPrefix + "/feedback/add";
    public static String listingTimeEditUrl = apiPrefix + "/listing/timeEdit";
    public static String markCommentsUrl = apiPrefix + "/mark/comments";
    public static String markSubmitUrl = apiPrefix + "/mark/submit";
    public static String orderPayUrl = apiPrefix + "/order/pay";

    public static String messageListUrl = apiPrefix + "/message/list";
    public static String notifyListUrl = apiPrefix + "/notify/list";
    public static String messageSetReadUrl = apiPrefix + "/message/set/read";
    public static String messageAllReadUrl = apiPrefix + "/message/all/read";
    public static String parkImagesUrl = apiPrefix + "/park/images";

    public static String shareInfosUrl = apiPrefix + "/share/infos";
    public static String shareSharedUrl = apiPrefix + "/share/shared";
    public static String shareRecommendUrl = apiPrefix + "/share/recommend";

    public static String couponCodeExchangeUrl = apiPrefix + "/couponcode/exchange";
    public static String commonwealOrderUrl = apiPrefix + "/commonweal/order";

    /**
     * The month-rent routes nest two segments after the prefix, for example "app/month/rent/pay".
     */
    public static String monthRentListUrl = apiPrefix + "/month/rent/monthrentList";
    public static String monthRentFindOnlinePkUrl = apiPrefix + "/month/rent/findOnlineMontherentPark";
    public static String monthRentValidUrl = apiPrefix + "/month/rent/monthrentValid";
    public static String monthRentDetailsUrl = apiPrefix + "/month/rent/monthrentDetails";
    public static String monthRentHistoryListUrl = apiPrefix + "/month/rent/monthrentHistoryList";
    public static String monthRentPayUrl = apiPrefix + "/month/rent/pay";

    public static String districtListByCityUrl = apiPrefix + "/district/listByCityId";
    public static String parkFilterListUrl = apiPrefix + "/park/filterList";

    public static String alipayQueryAgreementUrl = apiPrefix + "/alipay/queryAgreement";
    public static String alipaySignAgreementUrl = apiPrefix + "/alipay/signAgreement";

    /**
     * Versioned routes put "/v3" right after the prefix, so v3OrderBookUrl is "app/v3/order/book".
     */
    public static String v3ParkAvailableTimeUrl = apiPrefix + "/v3/park/availableTime";
    public static String v3OrderCalFeeUrl = apiPrefix + "/v3/order/calFee";
    public static String v3OrderPreCheckUrl = apiPrefix + "/v3/order/preCheck";
    public static String v3OrderBookUrl = apiPrefix + "/v3/order/book";
    public static String v3BookSettingsUrl = apiPrefix + "/v3/book/settings";
    public static String v3OrderUserListUrl = apiPrefix + "/v3/order/userList";
    public static String v3OrderOwnerListUrl = apiPrefix + "/v3/order/ownerList";
    public static String v3OrderGetUrl = apiPrefix + "/v3/order/get";

    public static String v3OrderNewCancelUrl = apiPrefix + "/v3/order/newCancel";
    public static String v3SelfhelpOptionsUrl = apiPrefix + "/v3/selfhelp/options";
    public static String v3OrderAppealUrl = apiPrefix + "/v3/order/appeal";
    public static String v3OrderPayBalanceUrl = apiPrefix + "/v3/order/pay/balance";
    public static String v3OrderPayApCoinsUrl = apiPrefix + "/v3/order/pay/apCoins";
    public static String v3OrderPayWxUrl = apiPrefix + "/v3/order/pay/wx";
    public static String v3OrderPayAlipayV2Url = apiPrefix + "/v3/order/pay/alipay/v2";
    public static String v3MarkSubmitUrl = apiPrefix + "/v3/mark/submit";

    public static String v3OrderModifySpaceUrl = apiPrefix + "/v3/order/modifySpace";

    public static String cashNewListUrl = apiPrefix + "/transaction/cash/new/list";
    public static String goldNewListUrl = apiPrefix + "/transaction/gold/new/list";

    public static String v3SpaceNewAdjustListUrl = apiPrefix + "/v3/space/new/adjust/list";
    public static String v3OwnerOrderGetUrl = apiPrefix + "/v3/owner/order/get";
    public static String v3ParkGetLocationUrl = apiPrefix + "/v3/park/get/location";
    public static String shareInformationUrl = apiPrefix + "/share/information";
    public static String getLoginTokenUrl = apiPrefix + "/user/getLoginToken";
    /**
     * rechargeInitUrl and invoiceRechargeInitUrl hold the same text, "app/invoice/rechargeInit",
     * so either field reaches the same route.
     */
    public static String rechargeInitUrl = apiPrefix + "/invoice/rechargeInit";
    public static String v3ActivityIsSharedUrl = apiPrefix + "/v3/activity/isShared";
    public static String v3UserInvoiceOrderInitUrl = apiPrefix + "/v3/user/invoiceOrder/init";
    public static String invoiceRechargeInitUrl = apiPrefix + "/invoice/rechargeInit";
    public static String invoiceInitUrl = apiPrefix + "/invoice/init";
    public static String v3UserInvoiceOrderListUrl = apiPrefix + "/v3/user/invoiceOrder/getList";
    public static String rechargeInvoiceUrl = apiPrefix + "/invoice/rechargeInvoice";
    public static String v3UserInvoiceOrderSubmitUrl = apiPrefix + "/v3/user/invoiceOrder/submit";
    public static String invoiceGivenUrl = apiPrefix + "/invoice/given";
    public static String v3DigitalInvoiceOnUrl = apiPrefix + "/v3/invoice/digital/on";
    public static String newSharedUrl = apiPrefix + "/share/newShared";
    public static String monthRentDistrictUrl = apiPrefix + "/month/rent/findOnlineMontherentPark/district";
    public static String monthRentDeleteUrl = apiPrefix + "/month/rent/delete";

    public static String v3OrderIsAppealUrl = apiPrefix + "/v3/order/isAppeal";
    public static String thirdServiceEnabledListUrl = apiPrefix + "/thirdService/enabledList";
    public static String v3PayInfoUrl = apiPrefix + "/v3/pay/info";
    public static String v3OrderPayCcbUrl = apiPrefix + "/v3/order/pay/ccb";
    public static String impromptuCouponListUrl = apiPrefix + "/v3/order/impromptu/coupon/list";
    public static String impromptuListUrl = apiPrefix + "/v3/order/impromptu/list";
    public static String impromptuDetailUrl = apiPrefix + "/v3/order/impromptu/detail";

    public static String v3UserPlateUrl = apiPrefix + "/v3/user/plate";
    public static String v3UserPlateAddUrl = apiPrefix + "/v3/user/plate/add";
    public static String v3UserPlateEditUrl = apiPrefix + "/v3/user/plate/edit";
    public static String v3UserPlateDelUrl = apiPrefix + "/v3/user/plate/del";
    public static String impromptuListByPlateNoUrl = apiPrefix + "/v3/order/impromptu/listByPlateNo";
    public static String impromptuCashPayUrl = apiPrefix + "/v3/order/impromptu/cash/pay";
    public static String impromptuCouponListForOrderUrl = apiPrefix + "/v3/order/impromptu/coupon/listForOrder";
    public static String impromptuCouponGetUrl = apiPrefix + "/v3/order/impromptu/coupon/get";
    public static String v3OrderGetCouponUrl = apiPrefix + "/v3/order/getCoupon";
    public static String v3OrderPayCancelUrl = apiPrefix + "/v3/order/payCancel";
    public static String v3CoinsItemsUrl = apiPrefix + "/v3/coins/items";
    public static String v3CoinsPurchUrl = apiPrefix + "/v3/coins/purch";
    public static String v3CoinsWxPayUrl = apiPrefix + "/v3/coins/wx/pay";
    public static String v3CoinsAlipayPayUrl = apiPrefix + "/v3/coins/alipay/pay/v2";
    public static String v3CoinsAccountPayUrl = apiPrefix + "/v3/coins/account/pay";
    public static String v3UnpaidFeeUrl = apiPrefix + "/v3/order/unpaid/fee";
    public static String v3CouponGrantQrcodeUrl = apiPrefix + "/v3/coupon/grant/qrcode";
    /**
     * This path, like tempOrderDetailPath and xiniuhuiMemberTokenPath, is built without apiPrefix
     * and has no leading slash, so unlike the routes above it does not begin with "app/".
     */
    public static String merticketParkNameQrcodePath = "merticket/parkname/qrcode";

    /**
     * The stored URL ends in "tradeNo=", so a caller appends the trade number straight onto it;
     * for example appending "T100" yields "...otherspayShare.html?tradeNo=T100", and the appended
     * value must already be URL-safe.
     */
    public static String otherPaySharePageUrl = h5Prefix + "h5app/views/h5/otherspayShare.html?tradeNo=";
    public static String v3ActivityResourceUrl = apiPrefix + "/v3/activity/resource";
    public static String impromptuNewCouponListByPlateUrl = apiPrefix + "/v3/order/impromptu/get/new/couponList/plateNo"; // 获取新的优惠券列表
    public static String impromptuCalculateV3Url = apiPrefix + "/v3/order/impromptu/calculate/version3"; // 结算费用

    /**
     * The promotion id is fixed inside the string, so every use of this field opens the same
     * promotion.
     */
    public static String activityPageUrl = h5Prefix + "h5app/views/h5/activity/activity.html?promotionId=82";

    public static String v3ParkFilterListUrl = apiPrefix + "/v3/park/filterList";
    public static String v3SpaceListV2Url = apiPrefix + "/v3/space/list/version2";
    public static String v3BookSpaceUrl = apiPrefix + "/v3/order/bookSpace";

    public static String v3SpaceSuggestionsUrl = apiPrefix + "/v3/space/suggestions";
    public static String aliossStsTokenUrl = apiPrefix + "/v3/alioss/getSTSToken";
    /**
     * ossImagesUrl is an absolute address under wwwRootUrl; feedbackImagesUrl and etcImagesUrl
     * extend the same path with "/feedback" and "/etc".
     */
    public static String ossImagesUrl = wwwRootUrl + "parkingapp/oss/images";

    public static String spaceFloorListUrl = apiPrefix + "/space/floorList";
    public static String spaceAddV2Url = apiPrefix + "/space/addVersion2";
    public static String spaceDetailUrl = apiPrefix + "/space/detail";
    public static String spaceNewSharesUrl = apiPrefix + "/space/newShares";
    public static String spaceParkPriceUrl = apiPrefix + "/space/getParkPrice";
    public static String listingAddV2Url = apiPrefix + "/listing/addVersion2";
    public static String spacePostponedUrl = apiPrefix + "/space/postponed";
    public static String v3SpaceDeleteUrl = apiPrefix + "/v3/space/delete";
    public static String v3SpacePriceUrl = apiPrefix + "/v3/space/get/spacePrice";

    public static String v3OrderPricesUrl = apiPrefix + "/v3/order/prices";

    public static String unifiedLoginUrl = apiPrefix + "/user/unifiedLogin";
    public static String v3OrderCreateQrcodeUrl = apiPrefix + "/v3/order/create/qrcode";

    public static String orderFeedbackAllTypesUrl = apiPrefix + "/orderFeedback/allTypes";
    public static String orderFeedbackReportUrl = apiPrefix + "/orderFeedback/report";
    public static String feedbackImagesUrl = wwwRootUrl + "parkingapp/oss/images/feedback";

    public static String v3InvoiceRequestGenUrl = apiPrefix + "/v3/invoice/request/gen";

    public static String v3PaymentListTempUrl = apiPrefix + "/v3/payment/list/temp";
    /**
     * Bare path without apiPrefix, so callers combining it with a base URL get no "app/" segment.
     */
    public static String tempOrderDetailPath = "pmc/temp/order/detail";
    public static String v3ParkPayTypeUrl = apiPrefix + "/v3/park/payType/get";
    public static String v3UserInfoUrl = apiPrefix + "/v3/user/info";

    public static String v3BannerListByTypeUrl = apiPrefix + "/v3/banner/list/byType"; // v3版新banner轮播图接口
    public static String xiniuhuiMemberTokenPath = "auth/xiniuhui/getMemberRequestToken";

    public static String monthRentCertRefreshUrl = apiPrefix + "/month/rent/cert/refresh"; // 刷新证件链接
    public static String monthRentCertVerifyUrl = apiPrefix + "/month/rent/cert/verify";

    public static String v3EtcSaveUrl = apiPrefix + "/v3/etc/save";
    public static String v3EtcListUrl = apiPrefix + "/v3/etc/list";
    public static String v3EtcDisableUrl = apiPrefix + "/v3/etc/disable";
    public static String v3EtcAllDisableUrl = apiPrefix + "/v3/etc/all/disable";
    /**
     * Built from wwwRootUrl at class init like the other image roots, it ends without a trailing
     * slash, so any file name appended needs its own leading "/".
     */
    public static String etcImagesUrl = wwwRootUrl + "parkingapp/oss/images/etc";
    public static String v3EtcUpdateStateUrl = apiPrefix + "/v3/etc/update/state";// 更新ETC记录状态
    public static String v3EtcDeleteUrl = apiPrefix + "/v3/etc/delete"; // 删除ETC记录
    public static String v3EtcEditUrl = apiPrefix + "/v3/etc/edit"; // 修改ETC记录

    public static String v3AccountDeactivateCheckUrl = apiPrefix + "/v3/account/deactivate/check";// 注销账号-账号状态检查
    public static String v3AccountDeactivateUrl = apiPrefix + "/v3/account/deactivate"; // 注销账号-提交注销申请
    public static String v3AccountDeactivateDetailUrl = apiPrefix + "/v3/account/deactivate/detail";// 注销账号-申请注销详情
    public static String v3AccountActivateUrl = apiPrefix + "/v3/account/activate"; // 注销账号-重新激活账号
    public static String smsAccountDeactivateUrl = apiPrefix + "/sms/accountDeactivate"; // 短信-获取注销账号验证码

    public static String v3MonthRentPlanUrl = apiPrefix + "/v3/rent/getMonthRentPlan"; // 获取订阅费用
    public static String v3CheckMonthRentPlanUrl = apiPrefix + "/v3/rent/checkIfCanByMonthRentPlan"; // 校验是否可以订阅
    public static String v3RentPlanPayUrl = apiPrefix + "/v3/rent/plan/pay"; // 订阅包月下单支付


    // 微信网页授权链接，state 原样带回
    public static String buildWeixinAuthUrl(String state){
        // Unlike the static fields, this redirect target is read from wwwRootUrl on every call, so
        // a root reassigned at runtime shows up in links built afterwards.
        String url = wwwRootUrl + "parkingapp/weixin/001/share/whereToGo.html";
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch(Exception e) {
        }

        // Parameters are appended in a fixed order onto the authorize endpoint, each introduced by
        // "&" after the first, which follows the "?" already in the base.
        StringBuffer sb = new StringBuffer("https://open.weixin.qq.com/connect/oauth2/authorize?");
        // The appid, response_type and scope values are literals; state is appended as given with
        // no encoding, so a caller must pass a URL-safe value, and a null state becomes the text
        // "null".
        sb.append("appid=").append("YOUR_WEIXIN_APP_ID")
                .append("&redirect_uri=").append(url)
                .append("&response_type=").append("code")
                .append("&scope=").append("snsapi_userinfo")
                .append("&state=").append(state)
                .append("&connect_redirect=1");

        // Each call builds a fresh string; nothing is cached between calls.
        return sb.toString();
    }
}
